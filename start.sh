#!/usr/bin/env bash
# Starts the service under Robolectric (its host here) and sends one message scan; see README.
# Usage: ./start.sh SENDER CONTENT [SAFE_SENDER] [POLICY_DIR]
set -euo pipefail
cd "$(dirname "$0")"
policy=$(realpath "${4:-src/main/assets/policy}")
exec mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.sender="$1" -Dstart.content="$2" -Dstart.safe="${3:-0}" -Dstart.policy="$policy"
