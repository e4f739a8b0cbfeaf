package ci.gouv.dgbf.extension.environment;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The current environment: its identifier is the system property "environment", else the
 * environment variable "ENVIRONMENT", else null.
 */
@Getter @AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Environment {

    private final String identifier;

    public static Environment getCurrent() {
        return new Environment(System.getProperty("environment", System.getenv("ENVIRONMENT")));
    }
}
