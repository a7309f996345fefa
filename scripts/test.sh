#!/usr/bin/env bash
# Подготвя базата и пуска всички тестове (страниците се проверяват срещу стартираното приложение).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -B verify "$@"
