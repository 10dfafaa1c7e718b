#!/usr/bin/env bash
# Starts one of the programs: ./run.sh MAINCLASS [args]
# Builds the classes, takes the class path from Maven and passes the flags that let
# javax/swing/JPanelExt patch java.desktop (and open javax.swing, which the form view reads,
# and javax.swing.text.html, whose link handler the errors table swaps).
set -e
here=$(cd "$(dirname "$0")" && pwd)
mvn -B -q -f "$here/pom.xml" process-classes dependency:build-classpath -Dmdep.outputFile="$here/target/classpath.txt" >/dev/null
exec java --patch-module java.desktop="$here/target/patch-classes" --add-reads java.desktop=ALL-UNNAMED --add-opens java.desktop/javax.swing=ALL-UNNAMED \
	--add-opens java.desktop/javax.swing.text.html=ALL-UNNAMED \
	-cp "$here/target/classes:$(cat "$here/target/classpath.txt")" "$@"
