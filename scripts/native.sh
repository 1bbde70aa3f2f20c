#!/usr/bin/env bash
# 編譯 stubs/native 裡的 JNI 替身（若有）到 target/native。
set -euo pipefail
base=$1; target=$2
mkdir -p "$target/native"
