#!/usr/bin/env bash
# The start (README "Start"): builds the app, starts the backend stand-in, runs the app in its host
# (Robolectric) from the launcher, MainActivity, and prints the screen it reaches and the texts it shows.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v '^caution: excluded filename'
