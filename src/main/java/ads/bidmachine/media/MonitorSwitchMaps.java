/*
 * Lookup tables that turn Monitor enum constants into small, stable case numbers for switch
 * statements. Each array is indexed by a constant's ordinal and holds a 1-based case number, with
 * 0 for any constant not listed. A switch reads array[value.ordinal()] and branches on that
 * number, so it does not depend on ordinals staying the same across builds of the protobuf enums.
 */
package ads.bidmachine.media;

import io.bidmachine.protobuf.sdk.Monitor;

public abstract class MonitorSwitchMaps {
    /**
     * Case numbers for FilterExpression.NodeCase: ALL 1, ANY 2, RULE 3.
     */
    public static final int[] $SwitchMap$io$bidmachine$protobuf$sdk$Monitor$FilterExpression$NodeCase;
    /**
     * Case numbers for Operator, from IN at 1 to LESS_THAN_OR_EQUAL at 10.
     */
    public static final int[] $SwitchMap$io$bidmachine$protobuf$sdk$Monitor$Operator;
    /**
     * Case numbers for MissingBehavior: PASS 1, FAIL 2.
     */
    public static final int[] $SwitchMap$io$bidmachine$protobuf$sdk$Monitor$MissingBehavior;
    /**
     * Case numbers for Value.KindCase: string 1, bool 2, int 3, double 4.
     */
    public static final int[] $SwitchMap$io$bidmachine$protobuf$sdk$Monitor$Value$KindCase;

    static {
        // Sized by values().length, so every ordinal of the loaded enum is a valid index.
        int[] nodeCases = new int[Monitor.FilterExpression.NodeCase.values().length];
        try {
            // A NoSuchFieldError is caught for each entry, so a constant missing from the enum at
            // runtime leaves its slot at 0 and the class still loads.
            nodeCases[Monitor.FilterExpression.NodeCase.ALL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            nodeCases[Monitor.FilterExpression.NodeCase.ANY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            nodeCases[Monitor.FilterExpression.NodeCase.RULE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$io$bidmachine$protobuf$sdk$Monitor$FilterExpression$NodeCase = nodeCases;
        // If EQ had ordinal 2, operators[2] would hold 3 after this block, and any unlisted
        // constant would read as 0.
        int[] operators = new int[Monitor.Operator.values().length];
        try {
            operators[Monitor.Operator.IN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            operators[Monitor.Operator.NOT_IN.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            operators[Monitor.Operator.EQ.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            operators[Monitor.Operator.NEQ.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            operators[Monitor.Operator.EXISTS.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            operators[Monitor.Operator.NOT_EXISTS.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            operators[Monitor.Operator.GREATER_THAN.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            operators[Monitor.Operator.GREATER_THAN_OR_EQUAL.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            operators[Monitor.Operator.LESS_THAN.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            operators[Monitor.Operator.LESS_THAN_OR_EQUAL.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$io$bidmachine$protobuf$sdk$Monitor$Operator = operators;
        int[] missingBehaviors = new int[Monitor.MissingBehavior.values().length];
        try {
            missingBehaviors[Monitor.MissingBehavior.PASS.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            missingBehaviors[Monitor.MissingBehavior.FAIL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$io$bidmachine$protobuf$sdk$Monitor$MissingBehavior = missingBehaviors;
        int[] kindCases = new int[Monitor.Value.KindCase.values().length];
        try {
            kindCases[Monitor.Value.KindCase.STRING_VALUE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            kindCases[Monitor.Value.KindCase.BOOL_VALUE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            kindCases[Monitor.Value.KindCase.INT_VALUE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            kindCases[Monitor.Value.KindCase.DOUBLE_VALUE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$io$bidmachine$protobuf$sdk$Monitor$Value$KindCase = kindCases;
    }
}
