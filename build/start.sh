#!/usr/bin/env bash
# Starts the app: the cloud stand-in, then DordeTorApp and MainActivity under Robolectric from the
# launcher intent (src/test/kotlin/com/dordetor/StartApp.kt). Writes target/screenshots/start.png and
# prints the texts on the screen.
#   bash build/start.sh [--extras key=value,key2=true] [--data dordetor://game-details/ID]
set -euo pipefail
cd "$(dirname "$0")/.."
extras=""; data=""
while [ $# -gt 0 ]; do
  case "$1" in
    --extras) extras="$2"; shift 2 ;;
    --data) data="$2"; shift 2 ;;
    *) echo "unknown argument: $1" >&2; exit 2 ;;
  esac
done
bash build/test.sh -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.extras="$extras" -Dstart.data="$data" -Dsurefire.useFile=false
