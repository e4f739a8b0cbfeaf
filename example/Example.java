/*
 * Prints configuration values read from the properties file named by the first argument, one line
 * for each further argument, with "(none)" when a name has no value. The config is built with that
 * one source and an interceptor that registers the namespace "app.", so every lookup passes
 * through it.
 */
import ci.gouv.dgbf.extension.configuration.smallrye.AbstractConfigSourceInterceptor;

import io.smallrye.config.PropertiesConfigSource;
import io.smallrye.config.SmallRyeConfig;
import io.smallrye.config.SmallRyeConfigBuilder;

import java.nio.file.Path;

/** Reads the names given after the properties file, through an interceptor for the namespace "app.". */
public class Example {

    static class AppConfigSourceInterceptor extends AbstractConfigSourceInterceptor {
        AppConfigSourceInterceptor() {
            addEnvironmentsNamespaces(new EnvironmentNamespace("app."));
        }
    }

    public static void main(String[] args) throws Exception {
        SmallRyeConfig config = new SmallRyeConfigBuilder()
                .withSources(new PropertiesConfigSource(Path.of(args[0]).toUri().toURL()))
                .withInterceptors(new AppConfigSourceInterceptor()).build();
        // Starts at 1 because args[0] is the file path.
        for (int index = 1; index < args.length; index++)
            System.out.println(args[index] + " = " + config.getOptionalValue(args[index], String.class).orElse("(none)"));
    }
}
