package ui.zenmefen.util;

import java.io.IOException;

/**
* Utility class that does some quick-n-dirty command line execution.
*/

public class CommandRunner implements Runnable{

	private String command = null;
	private boolean typed = true;
	
	/**
	 * Create a new command runner.
	 * Typed indicates whether the output should be displayed on screen as well.
	 * @param typed
	 */
	public CommandRunner(boolean typed){
		this.typed = typed;	
	}
	
	/**
	 * Create a new commandrunner. Use the 'runCommandInNewThread' method to perform the actual work.
	 */
	public CommandRunner(){
		this(true);
	}
	
	/**
	 * Start a command in a new thread.
	 * @param cmd
	 */
	public void runCommandInNewThread(String cmd){
		// The command field is set before start(), so the new thread runs the command given here.
		Thread runner = new Thread(this);
		command = cmd;
		runner.start();
	}


    /**
     * Any failure is dropped, and the exit value never reaches the caller of
     * runCommandInNewThread.
     */
    public void run(){
    	try {
			runCommand(command, typed);
		} catch (Exception e){}    	
    }
	

	/**
	 * Executes the given command, don't display any output.
	 * @param cmd
	 */
    public static int runCommand(String cmd){
    	return runCommand(cmd, false);
    }
    
	/**
	 * Executes the given command
	 * @param cmd
	 */
    public static int runCommand(String cmd, boolean typed){
		try {
			if (typed) System.out.println();
			if (typed) System.out.println();
			if (typed) System.out.println("Executing: " + cmd);
			if (typed) System.out.println();

			// Both streams are drained on their own threads while waitFor blocks, so the process
			// cannot stall on a full output pipe.
			Process proc = getProcess(cmd);
				
			// any error message?
			StreamGobbler errorGobbler = 
				new StreamGobbler(proc.getErrorStream(), "ERROR", typed);            
	            
			// any output?
			StreamGobbler outputGobbler = 
				new StreamGobbler(proc.getInputStream(), "OUTPUT", typed);
	            
			// kick them off
			errorGobbler.start();
			outputGobbler.start();
									
			// any error???
			int exitVal = proc.waitFor();
			if (typed) System.out.println("ExitValue: " + exitVal);        
			return exitVal;
		} catch (Throwable t)
		  {
			t.printStackTrace();
		  }
		
		// -1 is returned after the error is printed; a process that really exits with -1 looks the
		// same.
		return -1;
    }
    
    static public Process getProcess(String cmd) throws IOException{
    	Runtime rt = Runtime.getRuntime();

    	String[] commandArray = commandArray(cmd);
    	
    	String newCmd = "";
    	Process proc = null;
    	
    	String osName = System.getProperty("os.name");
		// On Linux the array goes to exec unchanged, so /bin/sh receives the whole command as one
		// -c argument. Elsewhere the parts are joined with spaces, e.g. {"cmd /C", "dir"} gives
		// "cmd /C dir ", which exec splits again on whitespace.
		if(!osName.equalsIgnoreCase("Linux")) {
			// non-Linux: join the components into a single command line
			for(int i=0; i < commandArray.length; i++){
				newCmd += commandArray[i] + " ";
			}
			
			proc = rt.exec(newCmd);
			
			return proc;
		}
		
		System.out.println(commandArray[2]);
		
		proc = rt.exec(commandArray);						
    	
    	
    	return proc;
    	
    }
    
    /**
     * Returns an ordered representation of the given command, complete with command call etc.
     * E.g. For win2k, it return "cmd /c <command>"
     * @param cmd
     * @return An ordered array that represent the command's components
     */
    static public String[] commandArray(String cmd){
    	// The os.name match ignores case but is otherwise exact; any name other than Linux or
    	// Windows 95/98 gets the cmd form.
    	String osName = System.getProperty("os.name");
		if(osName.equalsIgnoreCase("Linux")) {
			String [] commandArray = {"/bin/sh", "-c", cmd};
			return commandArray;
		} else if (osName.equalsIgnoreCase("Windows 95") || osName.equalsIgnoreCase("Windows 98")) {
			String [] commandArray = {"command.com /C", cmd};
			return commandArray;
		} // assume NT 4.0, 2000, xp			
		
		String [] commandArray = {"cmd /C", cmd};
		return commandArray;
    }

}
