#!/usr/bin/env bash
# Starts the program: the backend stand-in on port 8080 (the app's R.string.backend_url points there), then
# MainActivity in Robolectric through src/test/java/com/cyvoria/cgg/ProgramLauncher.java, which prints the
# screen that shows and writes target/screen.png. The stand-in is stopped at the end.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile
java -cp "target/classes:$(cat target/cp.txt)" backend.BackendServer 8080 &
backend=$!
trap 'kill $backend' EXIT
sleep 2
mvn -B -q -o surefire:test -Dtest=ProgramLauncher -Dsurefire.failIfNoSpecifiedTests=false
