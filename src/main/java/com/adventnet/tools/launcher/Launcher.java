package com.adventnet.tools.launcher;

import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs a program of the product (the arguments are its command line) and shows what it writes
 * in a log window. Closing the window hides it; the program goes on.
 */
public class Launcher {

	final Frame log;
	private final TextArea text = new TextArea(25, 100);

	public Launcher(String title) {
		log = new Frame(title);
		text.setEditable(false);
		log.add(text);
		log.pack();
		log.addWindowListener(new LauncherWindowListener(this));
	}

	/**
	 * Starts the program and copies its output (errors included) into the window.
	 * @return the program's exit code
	 */
	public int launch(String[] command) throws Exception {
		log.setVisible(true);
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line + "\n");
			}
		}
		return p.waitFor();
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("Usage: Launcher <command> [arguments]"); // No I18N
			return;
		}
		new Launcher(args[0]).launch(args);
	}
}
