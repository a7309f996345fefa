#!/usr/bin/env bash
# Подготвя базата и стартира IndexUI на http://localhost:8080/
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -B jetty:run "$@"
