package ralberen.manager.util;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Writes the monitoring records as they are, after a header line: the log
 * file is a data file ready for gnuplot.
 */
public class MyMonitorFormatter extends Formatter {

    private String header;

    public MyMonitorFormatter(String header) {
        this.header = header;
    }

    @Override
    public String getHead(Handler h) {
        return header;
    }

    @Override
    public String format(LogRecord record) {
        return record.getMessage();
    }
}
