/*
 * Gathers compile errors into a list, read through getZenmeFenErrors, while plain output still
 * goes to standard output; each showError and showFullError variant ends in that list.
 */
package ui.zenmefen.builders;

import java.util.Vector;

import zenmefen.util.javacompiler.CompileError;
import zenmefen.util.logging.Logger;

/**
 * Collects the errors a compile logs; other output goes to standard output.
 */
public class ErrorLogger extends Logger {

	private Vector errors = new Vector();

	public Vector getZenmeFenErrors() {
		return errors;
	}

	public void showError(CompileError error) {
		errors.add(error);
	}

	public void showError(String error) {
		errors.add(new CompileError("", 1, error));
	}

	public void showError(Exception ex) {
		showError(ex.toString());
	}

	public void showFullError(Exception ex) {
		showError(ex);
	}

	public void showFullError(String error) {
		showError(error);
	}

	public void showOutput(String output) {
		System.out.println(output);
	}

	public void showOutputNoNewLine(String output) {
		System.out.print(output);
	}
}
