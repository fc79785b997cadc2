/*
 * Gradle task that clears its output directory and, when an API key is set, sends an authenticated
 * GET to a JSON endpoint, then saves the parsed reply as data.json in that directory. Only a reply
 * with status 200 that decodes into ApiResponse with error 0 is written. A missing key, a 401,
 * decoding failures, network errors and write failures are printed to standard output rather than
 * thrown.
 */
package com.dorvebex.fast.gradle;

import com.fasterxml.jackson.databind.ObjectMapper;

import groovy.json.JsonBuilder;

import groovyx.net.http.ChainedHttpConfig;
import groovyx.net.http.ContentTypes;
import groovyx.net.http.FromServer;
import groovyx.net.http.HttpBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.function.BiFunction;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.gradle.api.DefaultTask;
import org.gradle.api.file.DirectoryProperty;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Optional;
import org.gradle.api.tasks.OutputDirectory;
import org.gradle.api.tasks.TaskAction;

public class AuthTask extends DefaultTask{

    /**
     * Optional, so an unset key passes Gradle's input validation and is handled by the empty-key
     * check in the action instead.
     */
    @Optional
    @Input
    Property<String> apiKey = getProject().getObjects().property(String.class);

    @OutputDirectory
    DirectoryProperty outputDir = getProject().getObjects().directoryProperty();

    @TaskAction
    void queryServer(){
        final String apiKeyStr = apiKey.getOrNull();

        try {
            // Removing the whole directory first means a data.json from an earlier run does not
            // survive a run with no key or a failed request.
            FileUtils.deleteDirectory(outputDir.get().getAsFile());
        } catch (Exception e) {
            System.out.println("FAST\u00c2\u00a0SDK : Couldn't delete folder " +  outputDir.get().getAsFile().toPath().toString() + " " + e);
        }

        final File outputFile = outputDir.getAsFile().get();
        outputFile.delete();

        if (apiKeyStr == null || apiKeyStr.isEmpty()) {
            System.out.println("FAST SDK : You haven't set up your apiKey. Please follow instructions here: https://docs.vendor.example/wiki/First-steps");
        } else {
            // The base URL can be overridden per build with the fastsdk.apiUrl system property;
            // the path is always appended to it.
            final String url = System.getProperty("fastsdk.apiUrl", "https://api.vendor.example");
            final String path = "/api/user/gradle-plugin";

            // Configuring HTTP request
            HttpBuilder http = HttpBuilder.configure(config -> {
                config.getRequest().setUri(url);
                config.getRequest().getUri().setPath(path);
                config.getRequest().setContentType(ContentTypes.JSON.getAt(0));
                config.getRequest().getHeaders().put("Accept", "text/json");
                // The key travels only as a bearer token in this header.
                config.getRequest().getHeaders().put("Authorization", "Bearer " + apiKeyStr);

                // Parser adapter for JSON content from server
                BiFunction<ChainedHttpConfig, FromServer, Object> jsonParser = (chainedHttpConfig, fromServer) -> {
                    // Every status other than 200 falls through to return null, so the task skips
                    // writing; only 401 gets its own message.
                    if (fromServer.getStatusCode() == 401) {
                        System.out.println("FAST SDK : Oops! Seems like you don't have a valid key. Please check you api key.");
                    } else if (fromServer.getStatusCode() == 200) {
                        try {
                            String json = IOUtils.toString(fromServer.getInputStream());
                            return new ObjectMapper().readValue(json, ApiResponse.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("FAST SDK : Oops! Could not decode JSON data.");
                        }
                    }
                    return null;
                };

                // Registering the adapter for the first JSON content type makes HTTP get() return
                // the ApiResponse or null built here.
                config.getResponse().parser(ContentTypes.JSON.getAt(0), jsonParser);

                // Exception handling
                config.getResponse().exception(t -> {
                    // Returning null makes HTTP get() yield null, so a network failure ends the
                    // task quietly after this message.
                    System.out.println("FAST SDK : Network error " + t.getMessage());
                    return null;
                });

            });

            ApiResponse response = (ApiResponse) http.get();
            // An error value of 0 marks success; any other value prints the server's message and
            // writes nothing.
            if (response != null && response.error == 0) {
                try {
                    // Make sure folder exists
                    Files.createDirectories(outputDir.get().getAsFile().toPath());

                    // Store data in specified output file
                    File file = new File(outputDir.get().getAsFile(), "data.json");

                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                        // JsonBuilder serialises the ApiResponse object's properties into indented
                        // JSON text.
                        writer.write(new JsonBuilder(response).toPrettyString());
                    }
                } catch (Exception e) {
                    System.out.println("FAST\u00c2\u00a0SDK : Couldn't write to output file");
                }
            } else if (response != null) {
                System.out.println("FAST SDK : " + response.message);
            }
        }
    }
}
