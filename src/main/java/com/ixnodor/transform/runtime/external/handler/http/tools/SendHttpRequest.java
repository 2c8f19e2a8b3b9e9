/*
 * Command-line tool that sends one HTTP request with a chosen method to a URL, optionally uploads
 * a file as the request body, then prints the response body and the elapsed milliseconds. main
 * checks the arguments and times run, which does the connection work through HttpURLConnection and
 * the IOUtil stream helpers.
 */
package com.ixnodor.transform.runtime.external.handler.http.tools;

import com.ixnodor.transform.util.IOUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class SendHttpRequest {

   /**
    * Listed in the usage text; setRequestMethod itself rejects names that HttpURLConnection does
    * not accept.
    */
   static String[] allowedMethods = {"GET", "POST", "HEAD", "OPTIONS", "PUT", "DELETE", "TRACE"};
   static boolean[] supportsOutput = new boolean[allowedMethods.length];

   static {
      // Indexes 1, 4 and 6 mark POST, PUT and TRACE; every other entry stays false.
      supportsOutput[1] = supportsOutput[4] = supportsOutput[6] = true;
   }

   public static void main(String[] args) throws IOException {
      // Fewer than two arguments prints usage and exits with status -1 before any connection is
      // made.
      if (args.length < 2) {
         showSyntax();
         System.exit(-1);
      }
      String url = args[0];
      String method = args[1];
      String file = null;
      if (args.length > 2) {
         file = args[2];
      }
      // The timing covers connecting, uploading the file and reading the whole response.
      long start = System.currentTimeMillis();
      run(url, method, file);
      long end = System.currentTimeMillis();
      System.out.println(new StringBuffer("Time taken =").append(end - start).toString());
      System.exit(0);
   }

   private static void showSyntax() {
      System.out.println("sendHttp url method [file]");
      System.out.println("method:");
      System.out.println(new StringBuffer("   ").append(Arrays.asList(allowedMethods)).toString());
   }

   private static void run(String urlStr, String method, String fileName) throws IOException {
      URL url = new URL(urlStr);
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestMethod(method);
      // Output has to be enabled before connect(), which is why the file check appears on both
      // sides of it.
      if (fileName != null) {
         urlConnection.setDoOutput(true);
      }
      urlConnection.connect();
      if (fileName != null) {
         OutputStream outputStream = urlConnection.getOutputStream();
         FileInputStream fileInputStream = new FileInputStream(fileName);
         IOUtil.copyStreams(fileInputStream, outputStream, false);
         fileInputStream.close();
      }
      InputStream inputStream = urlConnection.getInputStream();
      String out = IOUtil.readStreamAsString(inputStream);
      inputStream.close();
      System.out.println(out);
   }
}
