// Stand-in for the Pulse client platform (not the real one): see README, "stubs/".
package com.privavik.pulse2.client.common.provisioning.blueprint;

public class ClientBlueprintWorkspaceConfiguration extends ClientBlueprintRequirement {
}
