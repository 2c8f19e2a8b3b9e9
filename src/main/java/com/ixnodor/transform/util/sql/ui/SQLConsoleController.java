/*
 * Runs an interactive console against one JDBC connection, turning each typed line into a
 * background job whose output streams back through pipes. execute starts a thread per command, and
 * that thread writes into an SQLConsoleProcess whose constructor hands its pipe writers to the
 * shared ExecSQL. The shell flag is shared across calls and decides whether later lines go to the
 * operating system or to the database. SQL results also go to an optional ResultListener. History
 * is kept in the "SQLConsole-History" configuration section when a configuration is supplied.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.console.ConsoleController;
import com.ixnodor.transform.swing.console.ConsoleProcess;
import com.ixnodor.transform.swing.console.Utilities;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;
import com.ixnodor.transform.util.ProcessListener;
import com.ixnodor.transform.util.RunProcess;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ExecSQL;
import com.ixnodor.transform.util.sql.connection.JDBCDriverConnectionPool;
import com.ixnodor.transform.util.sql.connection.ResultTable;
import com.ixnodor.transform.util.sql.schema.JDBCUtil;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;

public class SQLConsoleController implements ConsoleController {

  /**
   * Shared by every command thread; it is built in the constructor, so any SQLException from
   * creating it propagates out of the constructor.
   */
  ExecSQL execSQL;
  ConnectionInfo info;
  IConfiguration config;
  /**
   * True after the "shell" command and false after "sql"; written by command threads and read by
   * getPrompt and execute.
   */
  boolean shell = false;
  /**
   * Optional; when null, results and failures are not forwarded anywhere.
   */
  ResultListener resultListener;
  
  public SQLConsoleController(ConnectionInfo info, IConfiguration config) 
      throws SQLException 
  {
    this.info = info;
    this.config = config;
    this.execSQL = new ExecSQL(info);
  }
  
  public ConsoleProcess start() {
    return null;
  }

  public String getPrompt() {
    // In shell mode the prompt is the current user.dir followed by ">", for example "/tmp>", so
    // setUserDirectory changes what it shows.
    if (shell) {
      return new StringBuffer(String.valueOf(System.getProperty("user.dir"))).append(">").toString();
    } else {
      return "SQL>";
    }
  }

  
  /**
   * Returns an empty list when there is no configuration; otherwise it returns every value of the
   * history section, in the order getValues gives them.
   */
  public List getHistory() {
    List history = new ArrayList();
    if (config != null) {
      ISection sec = config.getSection("SQLConsole-History");
      String[] keys = sec.getValues();
      history.addAll(Arrays.asList(keys));
    }
    return history;
  }

  
  /**
   * Clears the section first so entries from a longer earlier history do not survive, then stores
   * the list under key0, key1, ... in list order; each element must be a String or the cast fails.
   */
  public void saveHistory(List history) {
    if (config != null) {
      ISection sec = config.getSection("SQLConsole-History");
      sec.removeAllKeys();
      for (int i = 0; i < history.size(); i++) {
        sec.addKeyValue("key" + i, (String)history.get(i));
      }
    }
  }

  /**
   * The lookup in helps ignores letter case, so "select" finds the SELECT text; an unknown topic
   * yields null.
   */
  public String onHelp(String helpText) {
    String help = (String)helps.get(helpText);
    return help;
  }

  public String getUserDirectory() {
    return Utilities.getUserDirectory();
  }
  
  /**
   * Changes the JVM-wide user.dir property, which both the shell prompt and the starting directory
   * of shell commands read.
   */
  public void setUserDirectory(String newPath) {
    System.getProperties().put("user.dir", newPath);
  }

  public Connection getConnection() {
    return execSQL.getConnection();
  }
  
  /**
   * Returns the process at once while a new thread runs the command, so the caller must read the
   * process streams; pipes hold a limited amount of data and the writing thread blocks while they
   * are full.
   */
  public ConsoleProcess execute(final String command) throws Exception {
    final SQLConsoleProcess process = new SQLConsoleProcess();
    
    Thread th = new Thread() {
      public void run() {
        try {
          // "shell" and "sql" switch between OS shell mode and SQL mode
          if (command.equalsIgnoreCase("shell")) {
            shell = true;
            process.finished();
            return;
          }
          if (command.equalsIgnoreCase("sql")) {
            shell = false;
            process.finished();
            return;
      
          }
          if (shell) {
            runShellCommand(command, process);
          } else {
            // "tables" lists every table the driver reports for the "%" pattern with no catalog or
            // schema filter, printing one per line via toString.
            if (command.equalsIgnoreCase("tables")) {
              List tables = JDBCUtil.getTables(execSQL.getConnection(), null, null, "%");
              for (int i = 0; i < tables.size(); i++) {
                Object o = tables.get(i);
                process.outputStream.println(o);
              }
            } else if (command.toLowerCase().startsWith("showmeta")) {
              // The text after the keyword decides the setting: "showmeta" alone becomes "true"
              // and turns it on, while "showmeta false" turns it off.
              String toShow = StringUtils.rightStr(command.toLowerCase(), "showmeta").trim();
              if (StringUtils.isEmpty(toShow)) {
                toShow = "true";
              }
              boolean dumpMeta = Boolean.valueOf(toShow);
              execSQL.setDumpMeta(dumpMeta);
              process.outputStream.println(new StringBuffer("showmeta ").append(dumpMeta?"On":"Off").toString());
            } else {
              // Any other text is passed to ExecSQL as a statement, and the listener receives the
              // command together with its ResultTable.
              ResultTable resultTable = execSQL.execute(command, false);
              if (resultListener != null) {
                resultListener.onResult(command, resultTable);
              }
            }
            process.finished();
          }
        } catch (SQLException e) {
          // On an SQL error the listener gets a null table, so it can tell a failure apart from an
          // empty result.
          process.outputStream.println(new StringBuffer("SQLException : ").append(e.getMessage()).toString());
          if (resultListener != null) {
            resultListener.onResult(command, null);
          }
        } catch (Exception e) {
          process.outputStream.println(new StringBuffer("SQLException : ").append(e.getMessage()).toString());
        } finally {
          // Ends the output after an error too, so the console shows it and the next prompt.
          try {
            process.finished();
          } catch (IOException e) {
          }
        }
      }
    };
    th.start();
    return process;
  }

  

  /**
   * Runs on the calling command thread. The process is finished from notifyProcessEnd, not here.
   * Off Windows the command is run by /bin/sh -c.
   */
  final void runShellCommand(final String command, final SQLConsoleProcess process) {
    // The whole command line is one argument to the shell, so pipes, redirection and quoting are
    // interpreted by /bin/sh or cmd.
    String[] execute = new String[] {"/bin/sh", "-c", command};
    if (ExecUtil.isWindows(true)) {
      execute = new String[] {"cmd", "/C", command};
    }
    RunProcess proc = new RunProcess(execute, process.outputStream, process.errorOutputStream, 
            new ProcessListener() {

              public void notifyProcessStart() {
              }

              // Closing the process output here signals the console that the shell command has
              // ended, whatever the exit code.
              public void notifyProcessEnd(int exitCode) {
                try {
                  process.finished();
                } catch (Exception e) {
                }
              }
            });
    // Starts in the directory last set by setUserDirectory, or in the JVM's startup directory if
    // it was never changed.
    proc.setInitialDir(System.getProperty("user.dir"));
    proc.run();
  }
  
  public void exit() throws Exception {
    execSQL.exit();
  }

  /**
   * Joins the URL and user name with the text from ExecSQL.dumpInfo, which goes on the next line.
   */
  public String getWelcomeText() {
    String welcome = new StringBuffer("Connected to ")
                              .append(info.getURL())
                              .append(" as ")
                              .append(info.getUserName()).toString();
    
    String dumpInfo = execSQL.dumpInfo();
    welcome = new StringBuffer(welcome).append("\n").append(dumpInfo).toString();
    return welcome;
  }
  
  public void setResultListener(ResultListener resultListener) {
    this.resultListener = resultListener;
  }

  /**
   * One command's output channel: each writer feeds a pipe whose reading end the console gets from
   * getInputStream or getErrorStream.
   */
  class SQLConsoleProcess  implements ConsoleProcess {
    PipedInputStream inputStream;
    PipedInputStream errorStream;
    PrintWriter outputStream;
    PrintWriter errorOutputStream;
    
    boolean finished = false;

    SQLConsoleProcess() throws IOException {
    inputStream = new PipedInputStream();
    outputStream = new PrintWriter(new PipedOutputStream(inputStream));
    errorStream = new PipedInputStream();
    errorOutputStream = new PrintWriter(new PipedOutputStream(errorStream));
    // Points the shared ExecSQL at this command's pipes, so the process has to exist before its
    // command runs.
    execSQL.setOutputStream(outputStream);
    execSQL.setErrorStream(errorOutputStream);
    execSQL.dumpInfo();
  }
    /**
     * Closing the writers flushes them and lets the reading side see end of stream, which is how
     * the console knows the command is over.
     */
    void finished() throws IOException {
      outputStream.close();
      errorOutputStream.close();
      finished = true;
    }
    
    public InputStream getInputStream() {
      return inputStream;
    }

    public InputStream getErrorStream() {
      return errorStream;
    }

    public void stop() {

    }

    /**
     * Does not block; it returns the ExecSQL error count at once.
     */
    public int waitFor() {
      return execSQL.getErrorCount();
    }
  }
  
  /**
   * Opens the console on the connection pool's default connection, with no parent frame.
   */
  public static SQLConsole show(IConfiguration config) throws Exception {
    ConnectionInfo info = JDBCDriverConnectionPool.getDefaultConnectionInfo();
    return show(info, config, null);
  }
  
  /**
   * The title reads "SQL Console [<url> as <user>]". The icon is set only when /images/sql.gif is
   * on the classpath, and the window is centred on the parent before it is shown.
   */
  public static SQLConsole show(ConnectionInfo info, IConfiguration config, Frame parent) throws Exception {
    
    final SQLConsoleController controller = new SQLConsoleController(info, config);
    
    final SQLConsole sqlConsole = new SQLConsole(parent, controller);
    String title = "SQL Console";
    title = new StringBuffer(title).append(" [").append(info.getURL())
                .append(" as ").append(info.getUserName()).append("]").toString();
  
    sqlConsole.setTitle(title);
    sqlConsole.setSize(700, 500);
    URL imageUrl = SQLConsoleController.class.getResource("/images/sql.gif");
    if (imageUrl != null) {
      Image image = Toolkit.getDefaultToolkit().getImage(imageUrl);
      sqlConsole.setIconImage(image);
    }
    SwingUtils.centerComponent(sqlConsole, parent);
    sqlConsole.setVisible(true);
    return sqlConsole;
  }
  
  /**
   * Each help array pairs a topic name with its syntax text, and the static block keys helps by
   * the first element.
   */
  static String[] select = new String[] {"SELECT",
      "SELECT [LIMIT n m] [DISTINCT] \n{ selectExpression | table.* | * } [, ... ] \n" +
      "[INTO [CACHED|TEMP|TEXT] newTable] \n" +
      "FROM tableList \n" +
      "[WHERE Expression] \n" +
      "[ORDER BY selectExpression [{ASC | DESC}] [, ...] ] \n" +
      "[GROUP BY Expression [, ...] ] \n"+
      "[UNION [ALL] selectStatement]"};
  static String[] insertHelp = new String[] {"INSERT",
      "INSERT INTO table [ (column [,...] ) ] \n" +
      "{ VALUES(Expression [,...]) [,...] | SelectStatement }"};
  static String[] updateHelp = new String[] {"UPDATE",
      "UPDATE table SET column = Expression [, ...] \n" +
      "[WHERE Expression]"};
  static String[] deleteHelp = new String[] {"DELETE TABLE",
      "DELETE FROM table [WHERE Expression]"};
  static String[] createTableHelp = new String[] {"CREATE TABLE",
      "CREATE TABLE name \n"+
      "( columnDefinition [, ...] ) \n\n" +
      "columnDefinition: \n" +
      "column DataType [ [NOT] NULL] [PRIMARY KEY] \n" +
      "DataType: \n" +
      "{ INTEGER | DOUBLE | VARCHAR | DATE | TIME |... }"};
  static String[] dropTableHelp = new String[] {"DROP TABLE",
      "DROP TABLE table"};
  static String[] createIndexHelp = new String[] {"CREATE INDEX",
      "CREATE [UNIQUE] INDEX index ON \n" +
      "table (column [, ...])"};
  static String[] dropIndexHelp = new String[] {"DROP INDEX ",
      "DROP INDEX table.index"};

  static Map helps;
  static {
      // CASE_INSENSITIVE_ORDER makes both insertion and lookup ignore letter case, but spacing
      // must still match the key exactly.
      helps = new TreeMap(String.CASE_INSENSITIVE_ORDER);
      helps.put(select[0], select[1]);
      helps.put(insertHelp[0], insertHelp[1]);
      helps.put(updateHelp[0], updateHelp[1]);
      helps.put(deleteHelp[0], deleteHelp[1]);
      helps.put(createTableHelp[0], createTableHelp[1]);
      helps.put(dropTableHelp[0], dropTableHelp[1]);
      helps.put(createIndexHelp[0], createIndexHelp[1]);
      helps.put(dropIndexHelp[0], dropIndexHelp[1]);
  }
  
  /**
   * A null configuration means history is neither loaded nor saved, and closing the window ends
   * the JVM.
   */
  public static void main(String[] args) throws Exception {
    HomeUtils.setHomes("designer");
    SQLConsole sqlConsole = SQLConsoleController.show(null);
    sqlConsole.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
}
