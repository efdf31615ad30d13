// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.properties;

import com.privavik.pulse2.client.common.provisioning.ClientBlueprintServices;
import com.privavik.pulse2.model.properties.PropertyScope;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Properties of a scope, read from the data file on each call; the caller's default when unset.
 */
public class PropertyServices {

    private static String lookup(Properties data, String key, PropertyScope scope) {
        for (PropertyScope s = scope; s != null; s = s.getParent()) {
            String value = data.getProperty(s.getPrefix() + key);
            if (value != null) {
                return value.trim();
            }
        }
        return null;
    }

    public static String getStringProperty(String key, PropertyScope scope, String defaultValue) {
        String value = lookup(ClientBlueprintServices.readServerData(), key, scope);
        return value == null ? defaultValue : value;
    }

    public static String getStringProperty(String key, PropertyScope scope) {
        return getStringProperty(key, scope, null);
    }

    public static boolean getBooleanProperty(String key, PropertyScope scope, boolean defaultValue) {
        String value = getStringProperty(key, scope, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * The value takes the type of the default: a Boolean default parses the value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getProperty(String key, PropertyScope scope, T defaultValue) {
        String value = getStringProperty(key, scope, null);
        if (value == null) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(value);
        }
        return (T) value;
    }

    /**
     * A binary property names a file, relative to the data file; its bytes are the value.
     */
    public static byte[] getBinaryProperty(String key, PropertyScope scope, byte[] defaultValue) {
        String value = getStringProperty(key, scope, null);
        if (value == null) {
            return defaultValue;
        }
        File file = new File(value);
        if (!file.isAbsolute()) {
            file = new File(ClientBlueprintServices.getDataFile().getAbsoluteFile().getParentFile(), value);
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return defaultValue;
        }
    }

    /**
     * Fails when the server's data can't be read.
     */
    public static void loadPropertiesForScope(PropertyScope scope) throws CoreException {
        if (!ClientBlueprintServices.getDataFile().canRead()) {
            throw new CoreException(new Status(IStatus.ERROR, "com.privavik.pulse2.client.targetcfg.ui",
                    "Could not load properties for " + scope.getPrefix()));
        }
    }
}
