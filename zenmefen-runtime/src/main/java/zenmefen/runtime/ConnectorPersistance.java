package zenmefen.runtime;

import zenmefen.runtime.connector.Connector;
import zenmefen.util.generators.JavaGenerator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;

public class ConnectorPersistance {
  
  private static Hashtable connectorConfMap = new Hashtable();
  
  public static void saveConnector(Connector connector){
    if(connector.getFilename() == null)
      return;

    try{
      File confFile = getConfFile(connector);
      
      //serialize the object...    
      try (BufferedWriter writer = new BufferedWriter(new FileWriter(confFile))) {
        // Line order must match loadConnector: enabled first, then adaptOnClasses.
        writer.write(connector.isEnabled() + JavaGenerator.NEWLINE);
        writer.write(connector.adaptOnClasses() + JavaGenerator.NEWLINE);
      }
      
      //update the connector configuration map for future load.
      Long timeClass = new Long(confFile.lastModified());
      // Storing the time just written makes the next loadConnector skip rereading this connector's
      // own save.
      connectorConfMap.put(connector, timeClass);
      
      ConnectorRegistry.fireConnectorRegistryChanged(new CRChangeEvent(2, connector));
    }
    catch(Exception ex){
      System.err.println("Error in saving connector " + connector.getName() + ": " + ex.getMessage());
      ex.printStackTrace();
    }      
    
  }
  
  public static File getConfFile(Connector connector){
    String filename = connector.getFilename();
    return new File(filename + ".conf");
  }
  
  public static void removeConfFile(File connfile){
    try{
        String filename = connfile.getCanonicalPath();
        // The ".conf" suffix goes on the canonical path, whereas getConfFile appends it to the
        // filename as given.
        File f = new File(filename + ".conf");
        if (f.exists()) 
            f.delete();
    } catch(Exception ex){
      System.err.println("Error in deleting connector " + connfile.getName() + ": " + ex.getMessage());
      ex.printStackTrace();
    }  
  }
  
  //loads the connector configuration if it exists and has changed since the last load
  public static boolean loadConnector(Connector connector){
    if(connector.getFilename() == null)
      return false;
        
    
    try{
      File confFile = getConfFile(connector);   

      if(!confFile.exists())
        return false;
      
      Long timeClass = (Long)connectorConfMap.get(connector);
      
      if(timeClass != null){
        long time = timeClass.longValue();
        // A matching time means the file is unchanged since the last load or save, so nothing is
        // reread.
        if(time == confFile.lastModified())
          return false;
      }
      
      try (BufferedReader reader = new BufferedReader(new FileReader(confFile))) {
        Boolean b;
        // Only "true", in any case, gives true; a missing line (null) or other text gives false.
        b = new Boolean(reader.readLine());
        connector.setEnabledImpl(b);
        b = new Boolean(reader.readLine());
        connector.setAdaptOnClassesImpl(b);
      }
      
      timeClass = new Long(confFile.lastModified());
      // Recording the file's time lets a later load skip the file until it is modified again.
      connectorConfMap.put(connector, timeClass);

      return true;
    } catch(Exception ex){
      System.err.println("Error in loading connector " + connector.getName() + ": " + ex.getMessage());
      ex.printStackTrace();
    }
    return false;
    
  }


  
}
