#!/usr/bin/env bash
# 拆開 AAR（classes.jar 進 target/classes，res 交給 aapt），再用 Debian 的 aapt 把 src/main/res
# 與各 AAR 的 res 編成一個資源包（target/resources.ap_），並產生各套件的 R。
set -euo pipefail
base=$1; target=$2; out=${3:-$2}
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/classes-aar" "$target/aar-x" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes-aar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes-aar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 2>/dev/null || true; done
    # 舊版 aapt 不認得 <id name=".."/>，改寫成 <item type="id" .../>
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ "$out" = "$target" ] && cp -r "$target/classes-aar/." "$target/classes/"
# 程式自己 import 的 R（logger、loginflow、jni 的 R 是固定 id 的原始檔，不產生）
packages+=(com.drateto.appwidget com.drateto.finance.chart com.drateto.function com.drateto.securities
  com.drateto.trade com.drateto.variable com.drateto.widget com.drateto.network)
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$fw" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
# 不重複產生第一版就有的 R
rm -f "$out/generated-sources/r/com/drateto/finance/logger/R.java" \
      "$out/generated-sources/r/com/drateto/loginflow/R.java" "$out/generated-sources/r/com/drateto/jni/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dorteren
CFG
