/*
 * At web app start, makes sure the WEB-INF/config/dataSource folder exists under the app's real
 * path, creating any missing parent folders. This is the folder whose DS XML files are later
 * scanned for per-project data sources.
 */
package com.valvito.rmplatform.security.listener;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class InitServletContextListener implements ServletContextListener {

    private static final String FSP = System.getProperty("file.separator");

    public InitServletContextListener() {
    }

    public void contextDestroyed(ServletContextEvent event) {

    }

    public void contextInitialized(ServletContextEvent event) {
        ServletContext servletContext = event.getServletContext();
        // Uses the platform separator on both ends, e.g. "/WEB-INF/config/dataSource/" on
        // Unix-like systems.
        String dataSource = FSP + "WEB-INF" + FSP + "config" + FSP + "dataSource" + FSP;

        String realPath = servletContext.getRealPath(dataSource);
        File file = new File(realPath);
        if (!file.exists()) {
            file.mkdirs();
        }

    }

}
