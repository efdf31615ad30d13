// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.provisioning;

import com.privavik.pulse2.client.common.provisioning.blueprint.ClientBlueprint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The stand-in server's content is one data file (README), named by the system property
 * pulse.data.file and read anew on each call.
 */
public class ClientBlueprintServices {

    public static File getDataFile() {
        return new File(System.getProperty("pulse.data.file", "pulse-data.properties"));
    }

    /**
     * Empty when there is no data file or it can't be read.
     */
    public static Properties readServerData() {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(getDataFile())) {
            data.load(in);
        } catch (IOException | IllegalArgumentException e) {
            data.clear();
        }
        return data;
    }

    /**
     * The blueprint of the data file; null without one.
     */
    public static ClientBlueprint getThisBlueprint(ClientBlueprintFreshness freshness, IProgressMonitor monitor)
            throws CoreException {
        Properties data = readServerData();
        if (data.getProperty("blueprint.id") == null) {
            return null;
        }
        return new ClientBlueprint(data);
    }
}
