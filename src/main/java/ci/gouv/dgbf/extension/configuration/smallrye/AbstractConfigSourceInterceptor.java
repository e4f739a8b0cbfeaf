/*
 * Redirects configuration lookups to environment specific property names. Subclasses register
 * prefix namespaces through addEnvironmentsNamespaces, and getValue checks each requested name
 * against them. When a prefix matches, the name is rewritten with the current environment
 * identifier after the prefix. The rewritten name is used only if it appears among the names read
 * once from the interceptor context and cached in propertiesNames; otherwise the original name is
 * looked up. With no namespaces registered, every lookup passes straight to the next interceptor.
 */
package ci.gouv.dgbf.extension.configuration.smallrye;

import ci.gouv.dgbf.extension.core.ArrayHelper;
import ci.gouv.dgbf.extension.core.CollectionHelper;
import ci.gouv.dgbf.extension.environment.Environment;

import io.smallrye.config.ConfigSourceInterceptor;
import io.smallrye.config.ConfigSourceInterceptorContext;
import io.smallrye.config.ConfigValue;

import jakarta.inject.Inject;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.EqualsAndHashCode;

public class AbstractConfigSourceInterceptor implements Serializable,ConfigSourceInterceptor {

    private static final Logger LOGGER = Logger.getLogger(AbstractConfigSourceInterceptor.class.getName());

    /**
     * Holds every property name reachable through the context. It is built on the first rewritten
     * lookup and never reset here, so names that appear later are not seen.
     */
    private volatile Collection<String> propertiesNames;
    /**
     * Kept in a HashSet, so namespaces with the same prefix collapse into one, and getValue does
     * not try them in the order they were added.
     */
    private Collection<EnvironmentNamespace> environmentsNamespaces;

    @Inject CollectionHelper collectionHelper;
    @Inject ArrayHelper arrayHelper;

    public AbstractConfigSourceInterceptor() {
        LOGGER.config("Instance d'intercepteur de source de configuration a été créée.");
    }

    @Override
    public ConfigValue getValue(ConfigSourceInterceptorContext context, String name) {
        if(Boolean.TRUE.equals(collectionHelper().isEmpty(environmentsNamespaces)))
            return context.proceed(name);
        String computedName = name;
        // The first matching namespace decides; its environment specific name is used only if that property exists
        for(EnvironmentNamespace environmentNamespace : environmentsNamespaces) {
            if(Boolean.TRUE.equals(environmentNamespace.contains(computedName)))
                ;
            else
                continue;
            // Example: with prefix "app." and environment identifier "dev", "app.url" becomes
            // "app.dev.url".
            computedName = environmentNamespace.computeName(computedName);
            if(Boolean.TRUE.equals(exists(computedName, getPropertiesNames(context))))
                ;
            else
                computedName = name;
            ConfigValue configValue = context.proceed(computedName);
            LOGGER.log(Level.FINE,"Traitement éffectué. {0}, {1} -> {2} = {3}",new Object[]{name,environmentNamespace,computedName,configValue});
            return configValue;
        }
        return context.proceed(name);
    }

    Collection<String> getPropertiesNames(ConfigSourceInterceptorContext context) {
        // The set is filled before it is published, so another thread never reads it half filled.
        if(propertiesNames == null) {
            Collection<String> names = new HashSet<>();
            Iterator<String> iterator = context.iterateNames();
            while (iterator.hasNext())
                names.add(iterator.next());
            propertiesNames = names;
        }
        return propertiesNames;
    }

    Collection<EnvironmentNamespace> environmentsNamespaces() {
        if(environmentsNamespaces == null)
            environmentsNamespaces = new HashSet<>();
        return environmentsNamespaces;
    }

    /**
     * Null or empty input leaves the set untouched, and the method returns this so calls can be
     * chained.
     */
    protected AbstractConfigSourceInterceptor addEnvironmentsNamespaces(Collection<EnvironmentNamespace> environmentsNamespaces) {
        if(Boolean.TRUE.equals( collectionHelper().isEmpty(environmentsNamespaces) ) )
            ;
        else
            environmentsNamespaces().addAll(environmentsNamespaces);
        return this;
    }

    /**
     * Wraps the array in List.of, which rejects null elements, and then delegates to the
     * collection form.
     */
    protected AbstractConfigSourceInterceptor addEnvironmentsNamespaces(EnvironmentNamespace...environmentsNamespaces) {
        if( Boolean.TRUE.equals( arrayHelper().isEmpty(EnvironmentNamespace.class,environmentsNamespaces) ) )
            ;
        else
            addEnvironmentsNamespaces(List.of(environmentsNamespaces));
        return this;
    }

    /**
     * Membership is exact string equality, as given by the collection's contains.
     */
    Boolean exists(String name,Collection<String> propertiesNames) {
        return propertiesNames.contains(name);
    }

    /**
     * Applies the same rewrite as the getValue loop, but for one given namespace. It always
     * proceeds, using the original name when the prefix does not match.
     */
    ConfigValue process(ConfigSourceInterceptorContext context, String name, EnvironmentNamespace namespace) {
        String computedName = name;
        if(Boolean.TRUE.equals(namespace.contains(computedName))) {
            computedName = namespace.computeName(computedName);
            if(Boolean.TRUE.equals(exists(computedName, getPropertiesNames(context))))
                ;
            else
                computedName = name;
        }
        ConfigValue configValue = context.proceed(computedName);
        LOGGER.log(Level.FINE,"Traitement éffectué. {0}, {1} -> {2} = {3}",new Object[]{name,namespace,computedName,configValue});
        return configValue;
    }

    /**
     * Creates a helper when injection has not set the field, so lookups do not depend on injection
     * having run.
     */
    CollectionHelper collectionHelper() {
        if(collectionHelper == null)
            collectionHelper = new CollectionHelper();
        return collectionHelper;
    }

    /**
     * Same lazy fallback as collectionHelper, used by the varargs registration.
     */
    ArrayHelper arrayHelper() {
        if(arrayHelper == null)
            arrayHelper = new ArrayHelper();
        return arrayHelper;
    }

    /**
     * Equality and hash code come from prefix, which lets the namespace set drop duplicates.
     */
    @EqualsAndHashCode
    protected static class EnvironmentNamespace implements Serializable {
        String prefix;

        public EnvironmentNamespace(String prefix) {
            super();
            this.prefix = prefix;
        }

        Boolean contains(String name) {
            // Plain prefix test with no separator required, so prefix "app" also matches
            // "application.name".
            return name.startsWith(prefix);
        }

        // Inserts the current environment identifier right after the prefix
        String computeName(String name) {
            return prefix + Environment.getCurrent().getIdentifier() +"."+ name.substring(prefix.length());
        }
    }
}
