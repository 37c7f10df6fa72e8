/*
 * Holds a fixed-size, package-visible list of three RSS feed addresses for other classes in this
 * package to read.
 */
package com.pm.mercato.it;

import java.util.Arrays;
import java.util.List;

public class Config{
    static List<String> feedURLs = Arrays.asList(
            "http://www.gazzetta.it/rss/calcio.xml",
            "http://corrieredellosport.feedsportal.com/c/34176/f/619141/index.rss",
            "http://tuttosport.feedsportal.com/c/34178/f/619230/index.rss");
}
