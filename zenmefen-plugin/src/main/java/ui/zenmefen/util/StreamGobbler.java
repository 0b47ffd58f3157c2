package ui.zenmefen.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a stream to its end on its own thread; prints each line as "type>line" when typed.
 */
public class StreamGobbler extends Thread {

	private InputStream is;
	private String type;
	private boolean typed;

	public StreamGobbler(InputStream is, String type, boolean typed) {
		this.is = is;
		this.type = type;
		this.typed = typed;
	}

	public void run() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null)
				if (typed)
					System.out.println(type + ">" + line);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
