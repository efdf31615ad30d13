#!/usr/bin/env bash
# Starts the real Eclipse IDE workbench with the plug-in and the stand-in platform, from the build
# (mvn package) in target/, on the current DISPLAY.
#   ./start.sh [DATA_FILE] [WORKSPACE]   the stand-in's data file (default stubs/sample-data.properties)
#                                        and the workspace (default target/workspace)
#   ./start.sh --test                    the plug-in tests, on a fresh workspace, within 30 minutes
#                                        (mvn verify runs this)
set -e
cd "$(dirname "$0")"
T=$PWD/target
app=org.eclipse.ui.ide.workbench
if [ "$1" = --test ]; then
    tests="$T/*-tests.jar $T/testlibs/*.jar"
    app=com.privavik.pulse.client.targetcfg.collab.ui.testapp
    data=$T/test-data.properties
    ws=$T/test-workspace
    rm -rf "$ws"
    echo "system.com.privavik.pulse.client.show.dashboard.offer=false" > "$data"
else
    data=$(realpath -m "${1:-stubs/sample-data.properties}")
    ws=$(realpath -m "${2:-$T/workspace}")
fi
bundles=
for jar in $T/runtime/*.jar $T/*-1.0.0.jar $T/*-stubs.jar $T/*-batik-css.jar $tests; do
    case $(basename "$jar") in
        org.eclipse.osgi-*) framework=$jar; continue ;;
        org.eclipse.equinox.launcher-*) launcher=$jar; continue ;;
        org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) level=@2:start ;;
        org.eclipse.core.runtime-*) level=@start ;;
        *) level= ;;
    esac
    unzip -p "$jar" META-INF/MANIFEST.MF | grep -q Bundle-SymbolicName || continue
    bundles="$bundles${bundles:+,}reference:file:$jar$level"
done
mkdir -p "$T/configuration"
cat > "$T/configuration/config.ini" <<INI
osgi.framework=file:$framework
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=$app
INI
exec ${tests:+timeout 1800} java -Dpulse.data.file="$data" -jar "$launcher" -clean -configuration "$T/configuration" -data "$ws" -consoleLog
