// Stand-in for Helpshift's failed install. The Core stand-in never fails.
package com.helpshift.exceptions;

public class InstallException extends Exception {
}
