/*
 * Output stream that gathers written bytes into a line and sends each finished line, including its
 * newline, to the log4j logger "RifeLogger" at info level.
 */
package nordemex.gui;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class CustomOutputStream extends OutputStream {
        
        private final StringBuffer line = new StringBuffer();
    
          @Override
          public final void write(int b) throws IOException {
            // Each byte becomes one char directly, with no charset decoding.
            line.append((char) b);
            if (b == '\n') {
              // delegate to the logger's log-method
              final Logger logger = LogManager.getLogger("RifeLogger");
              logger.info(line.toString());
              // Nastavení délky na nulu smaže celý obsah
              line.setLength(0);
            }
          }
    }
