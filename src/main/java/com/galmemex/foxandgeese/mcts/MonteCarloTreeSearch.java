/*
 * Builds a fresh tree from a copy of the given game on every call and runs a fixed number of
 * iterations over it. Each iteration walks down with select while a node is fully expanded, adds
 * one child with expand, plays a copy of that child's state to the end with random moves, then
 * follows parent links back to the root, updating visits and wins. Wins are scored for the side
 * that moved into each node, so a parent's select favours children that are good for the side
 * choosing there. The answer is the root child with the most visits, not the highest win rate.
 */
package com.galmemex.foxandgeese.mcts;

import com.galmemex.foxandgeese.core.GameLogic;
import com.galmemex.foxandgeese.util.BBLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Picks the computer's move by a UCT search: UCB1 selection, one expansion per iteration, a random
 * playout to the end of the game and backpropagation of win (1), tie (0.5) or loss (0).
 */
public class MonteCarloTreeSearch {

    /**
     * The UCB1 exploration weight, which trades a child's win rate against how rarely it has been
     * visited.
     */
    private static final double EXPLORATION = Math.sqrt(2);

    private final int iterations;

    public MonteCarloTreeSearch(int iterations) {
        this.iterations = iterations;
    }

    /**
     * Iterations for the stored AI strength key: 0 easy, 1 medium, 2 hard.
     */
    public static int iterationsForAiKey(int aiKey) {
        // Any key other than 0 or 1, negative ones included, gets the hard count.
        switch (aiKey) {
            case 0:
                return 40;
            case 1:
                return 400;
            default:
                return 3000;
        }
    }

    /**
     * Returns the most visited move for the side whose turn it is, or null if the game is over.
     * The given gameLogic is left unchanged.
     */
    public Transition getTransition(GameLogic gameLogic) {
        Node root = new Node(null, null, gameLogic.copyGameLogic());
        for (int i = 0; i < iterations; i++) {
            Node node = root;
            // A node with untried moves is expanded rather than descended; a finished game has
            // neither, so the walk stops there.
            while (node.untried.isEmpty() && !node.children.isEmpty())
                node = node.select();
            if (!node.untried.isEmpty())
                node = node.expand();

            GameLogic playout = node.state.copyGameLogic();
            // Ends only if getRandomTransition gives a move that progresses whenever no winner is
            // set.
            while (playout.getWinTeamKey() == GameLogic.TEAM_WIN_NONE)
                playout.moveStone(playout.getRandomTransition().getColIndex());

            int winTeamKey = playout.getWinTeamKey();
            for (; node != null; node = node.parent) {
                node.visits++;
                // A tie gives every node on the path half a point; otherwise only the nodes whose
                // mover is the winner score.
                if (winTeamKey == GameLogic.TEAM_WIN_BOTH)
                    node.wins += 0.5;
                else if (winTeamKey == node.mover)
                    node.wins += 1;
            }
        }

        Node best = null;
        for (Node child : root.children)
            if (best == null || child.visits > best.visits)
                best = child;
        if (best == null)
            return null;
        BBLogger.i("mcts " + best.transition + " visits " + best.visits + "/" + iterations
                + " wins " + best.wins);
        return best.transition;
    }

    private static class Node {

        final Node parent;
        final Transition transition;
        final GameLogic state;
        // The side that moved into this node; its wins are counted here.
        final int mover;
        final LinkedList<Transition> untried;
        final List<Node> children = new ArrayList<Node>();
        int visits;
        double wins;

        Node(Node parent, Transition transition, GameLogic state) {
            this.parent = parent;
            this.transition = transition;
            this.state = state;
            // The team other than the one to move now, which is the side that just played.
            this.mover = state.getOtherTeam(state.getTurnPlayerKey());
            if (state.getWinTeamKey() == GameLogic.TEAM_WIN_NONE)
                untried = state.getAllTransitions();
            else
                untried = new LinkedList<Transition>();
            // The shuffle randomises expansion order, so with few iterations, such as 40 on easy,
            // which moves get tried first changes from run to run.
            Collections.shuffle(untried);
        }

        Node select() {
            Node best = null;
            double bestValue = Double.NEGATIVE_INFINITY;
            // Only called on nodes with children, and each child gets a visit in the same
            // iteration that creates it, so no division by zero occurs.
            double logVisits = Math.log(visits);
            for (Node child : children) {
                // Example: 6 wins in 10 visits under a parent with 100 visits scores 0.6 + 1.414 ×
                // sqrt(4.605 / 10) ≈ 0.6 + 0.96 = 1.56.
                double value = child.wins / child.visits
                        + EXPLORATION * Math.sqrt(logVisits / child.visits);
                if (value > bestValue) {
                    bestValue = value;
                    best = child;
                }
            }
            return best;
        }

        Node expand() {
            // Callers check that untried is not empty first, since removeFirst throws on an empty
            // list.
            Transition transition = untried.removeFirst();
            GameLogic next = state.copyGameLogic();
            next.moveStone(transition.getColIndex());
            Node child = new Node(this, transition, next);
            children.add(child);
            return child;
        }
    }
}
