/*
 * Turns a parser or lexer failure into a CompileError with the file, a line and a one-line
 * message.
 */
package zenmefen.tools.jascoparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zenmefen.util.javacompiler.CompileError;

/** A syntax error in a ZenmeFen file, with its file and line. */
public class ZenmefenParseException extends Exception {
	private final CompileError error;

	public ZenmefenParseException(String file, Token last, Throwable e) {
		super(file + ": " + e.getMessage(), e);
		int line = last.beginLine;
		if (e instanceof ParseException && ((ParseException) e).currentToken != null)
			line = ((ParseException) e).currentToken.next.beginLine;
		Matcher m = Pattern.compile("line (\\d+)").matcher(e.getMessage());
		if (e instanceof TokenMgrError && m.find()) line = Integer.parseInt(m.group(1));
		error = new CompileError(file, Math.max(line, 1), e.getMessage().replaceAll("\\s+", " ").trim());
	}

	public CompileError getError() { return error; }
}
