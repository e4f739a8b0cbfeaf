/*
 * Tests AbstractConfigSourceInterceptor against an in-memory property map, with the system
 * property "environment" set to "dev" around each test. The expected values show three things.
 * Inside a registered namespace, a name resolves to its variant with the environment placed after
 * the prefix, such as "app.dev.db.url" for "app.db.url". It falls back to the plain name when no
 * variant exists. Names outside every namespace are left as they are.
 */
package ci.gouv.dgbf.extension.configuration.smallrye;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.smallrye.config.ConfigSourceInterceptorContext;
import io.smallrye.config.ConfigValue;
import io.smallrye.config.PropertiesConfigSource;
import io.smallrye.config.SmallRyeConfig;
import io.smallrye.config.SmallRyeConfigBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbstractConfigSourceInterceptorTest {

    /**
     * Each name that has a dev variant holds a different value from it, so the assertions can tell
     * which one was read.
     */
    static final Map<String, String> PROPERTIES = Map.of(
            "app.db.url", "jdbc:prod", "app.dev.db.url", "jdbc:dev", "app.name", "gestion",
            "other.key", "plain", "other.dev.key", "plain-dev");

    static class AppInterceptor extends AbstractConfigSourceInterceptor {
        AppInterceptor() {
            addEnvironmentsNamespaces(new EnvironmentNamespace("app."));
        }
    }

    static SmallRyeConfig config(AbstractConfigSourceInterceptor interceptor) {
        return new SmallRyeConfigBuilder().withSources(new PropertiesConfigSource(PROPERTIES, "test", 100))
                .withInterceptors(interceptor).build();
    }

    static String value(SmallRyeConfig config, String name) {
        return config.getOptionalValue(name, String.class).orElse(null);
    }

    @BeforeEach
    void setEnvironment() {
        System.setProperty("environment", "dev");
    }

    @AfterEach
    void clearEnvironment() {
        // Cleared so the value does not carry over into other tests running in the same JVM.
        System.clearProperty("environment");
    }

    @Test
    void resolvesTheEnvironmentVariantInsideTheNamespaceOnly() {
        SmallRyeConfig config = config(new AppInterceptor());
        assertEquals("jdbc:dev", value(config, "app.db.url"));
        assertEquals("gestion", value(config, "app.name"));
        assertEquals("plain", value(config, "other.key"));
        // With no namespace registered, the plain value comes back even though the environment is
        // dev.
        assertEquals("jdbc:prod", value(config(new AbstractConfigSourceInterceptor()), "app.db.url"));
    }

    @Test
    void registersEachPrefixOnceAndNothingForAnEmptyInput() {
        // Null, an empty list and an empty varargs call each add nothing.
        AbstractConfigSourceInterceptor interceptor = new AbstractConfigSourceInterceptor()
                .addEnvironmentsNamespaces((Collection<AbstractConfigSourceInterceptor.EnvironmentNamespace>) null)
                .addEnvironmentsNamespaces(List.of())
                .addEnvironmentsNamespaces();
        assertEquals(0, interceptor.environmentsNamespaces().size());
        // Two namespaces with the same prefix count as one entry.
        interceptor.addEnvironmentsNamespaces(new AbstractConfigSourceInterceptor.EnvironmentNamespace("app."),
                new AbstractConfigSourceInterceptor.EnvironmentNamespace("app."));
        assertEquals(1, interceptor.environmentsNamespaces().size());
    }

    @Test
    void processesOneNamespace() {
        SmallRyeConfig config = config(new AbstractConfigSourceInterceptor() {
            @Override
            public ConfigValue getValue(ConfigSourceInterceptorContext context, String name) {
                // Calling process with only "other." applies the environment lookup to that prefix
                // alone, so "app." names keep their plain values.
                return process(context, name, new EnvironmentNamespace("other."));
            }
        });
        assertEquals("plain-dev", value(config, "other.key"));
        assertEquals("jdbc:prod", value(config, "app.db.url"));
    }
}
