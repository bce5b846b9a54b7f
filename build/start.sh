#!/usr/bin/env bash
# The start command: builds if needed, then launches the app's launcher activity under Robolectric
# against the stand-in server (StartApp), saves a screenshot and prints the texts on screen.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
cp=$(tr ':' '\n' < target/test-classpath.txt | grep -v '\.aar$' | paste -sd:)
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -Dscreenshot="${1:-target/start-screenshot.png}" \
  -cp "target/test-classes:target/classes:$cp" com.tellador.videos.StartApp
