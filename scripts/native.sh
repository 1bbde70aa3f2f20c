#!/usr/bin/env bash
# 用本機 gcc 編譯 stubs/native 的 JNI 替身到 target/native（java.library.path）。
# 程式庫名稱取自資源字串 so_name 與 so_ver（RunMain.Load 載入 so_name-so_ver）。
set -euo pipefail
base=$1; target=$2
mkdir -p "$target/native"
strings=$base/src/main/res/values/strings.xml
name=$(sed -n 's/.*<string name="so_name">\([^<]*\)<.*/\1/p' "$strings")
ver=$(sed -n 's/.*<string name="so_ver">\([^<]*\)<.*/\1/p' "$strings")
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
inc=(-I"$jdk/include" -I"$jdk/include/linux")
gcc -shared -fPIC -O2 "${inc[@]}" -o "$target/native/lib$name-$ver.so" "$base/stubs/native/drateto_jni.c"
for src in "$base"/stubs/native/*.c; do
  lib=$(basename "$src" .c)
  [ "$lib" = drateto_jni ] && continue
  gcc -shared -fPIC -O2 "${inc[@]}" -o "$target/native/lib$lib.so" "$src"
done
