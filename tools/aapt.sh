#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars-*.txt) and compiles the app's res/ with them
# through Debian's aapt: their classes go to target/classes (test-only ones to target/test-classes),
# the R classes of the libraries to target/generated-sources/aapt, and the resource table that
# Robolectric loads to target/resources.ap_. The committed R.java stays the app's R.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt
rm -rf "$T/aars" "$GEN"
mkdir -p "$T/aars" "$GEN" "$T/classes" "$T/test-classes"

resdirs=()
packages=()
unpack() { # $1 aar, $2 class folder
  local aar=$1 dir
  dir=$T/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # 11: the jar holds nothing but META-INF
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  done
  # The old support library (Glide 3's) brings its classes only: its res clashes with androidx.
  case "$aar" in */com/android/support/*) return ;; esac
  if [ -d "$dir/res" ]; then
    # aapt1 reads neither <id name=".."/> nor a format on an android: attr in a declare-styleable.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    resdirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}

main_aars=$(tr ':' '\n' < $T/aars-main.txt)
for aar in $main_aars; do unpack "$aar" "$T/classes"; done
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
  grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${resdirs[@]}" \
  -J "$GEN" --extra-packages "$extra" \
  -F $T/resources.ap_
rm -f "$GEN/com/velvitor/hamanavi/R.java"
