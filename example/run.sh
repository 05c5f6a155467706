#!/usr/bin/env bash
# Builds everything, starts the stand-in server from stubs/ on 127.0.0.1:19527 in the background,
# runs the example host app with the events given (event id, label and extra JSON each), and
# stops the server.
set -e
cd "$(dirname "$0")/.."
mvn -q install -DskipTests
mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -pl stubs,example
java -cp "stubs/target/classes:$(cat stubs/target/classpath.txt)" com.elvano.stubs.StandInServer 19527 &
server=$!
trap 'kill $server' EXIT
sleep 1
java -cp "example/target/classes:example/target/androidx-test-monitor/classes.jar:$(cat example/target/classpath.txt)" \
    com.elvano.example.ExampleLauncher "$@"
