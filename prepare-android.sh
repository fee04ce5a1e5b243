#!/usr/bin/env bash
# Android glue for a plain Maven build. Run by maven-antrun-plugin in generate-sources, after
# maven-dependency-plugin copied every AAR (transitive too) to target/aar/main/*.aar (compile+runtime
# scope) and target/aar/test/*.aar (test-only scope).
#  1. explode each AAR into target/aar/<scope>/<name>/ and rewrite aapt2-only syntax in its values
#  2. unzip each AAR's classes.jar (and libs/*.jar) into target/classes or target/test-classes
#  3. aapt (v1, Debian package aapt): R.java for the app and for every AAR that has resources
#     -> target/generated-sources/r, and the resources apk -> target/resources.ap_ (Robolectric)
# Needs: bash, unzip, sed, awk, aapt, /usr/share/android-framework-res/framework-res.apk
set -euo pipefail
BASE=$1
BUILD=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RDIR=$BUILD/generated-sources/r
APK=$BUILD/resources.ap_
STAMP=$BUILD/.prepare-android.stamp

# nothing changed since last run (same AARs, res, manifest, script) and outputs still there -> skip
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ -d "$BUILD/classes/androidx" ] &&
   [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/assets" "$MANIFEST" "$BUILD/aar" "$0" -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "prepare-android: up to date"; exit 0
fi

explode() {   # $1 = dir holding *.aar, $2 = classes output dir
  local f d j
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d" && mkdir -p "$d"
    unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || [ $? -eq 11 ]
    # aapt2-only syntax in AAR values -> aapt1 syntax:
    #   <id name="x"/>                      -> <item type="id" name="x"/>
    #   <attr format=".." name="android:x"/> -> <attr name="android:x"/>  (inside declare-styleable)
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d "$2"
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
mkdir -p "$BUILD/classes" "$BUILD/test-classes"
explode "$BUILD/aar/main" "$BUILD/classes"
[ -d "$BUILD/aar/test" ] && explode "$BUILD/aar/test" "$BUILD/test-classes"

# two AARs with the same META-INF/x.kotlin_module would overwrite each other in target/classes
dup=$(for j in "$BUILD"/aar/*/*/classes.jar; do unzip -Z1 "$j" 'META-INF/*.kotlin_module' 2>/dev/null || true; done | sort | uniq -d)
[ -z "$dup" ] || echo "prepare-android: WARNING: same kotlin_module in several AARs: $dup" >&2

res_args=()
[ -d "$BASE/src/main/res" ] && res_args+=(-S "$BASE/src/main/res")   # first -S wins on conflicts
pkgs=()
for f in "$BUILD"/aar/main/*.aar; do
  d=${f%.aar}
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  [ -s "$d/R.txt" ] || continue      # no resources -> its code uses no R class
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
# aapt2 accepts forward @id/ references, aapt1 does not: pre-declare every id that the AARs' R.txt
# list and every @+id/ of the app's own res
IDS=$BUILD/aar/ids/res/values
mkdir -p "$IDS"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  { cat "$BUILD"/aar/main/*/R.txt 2>/dev/null | awk '$2=="id"{print $3}'
    { grep -rhoE "@\+id/[A-Za-z0-9_]+" "$BASE/src/main/res" 2>/dev/null || true; } | sed "s#@+id/##"
  } | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/aar_ids.xml"
res_args+=(-S "$BUILD/aar/ids/res")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# assets: every AAR's (ThreeTenABP's time-zone data) and the app's own, in one folder (aapt takes one -A)
ASSETS=$BUILD/aar/assets
rm -rf "$ASSETS" && mkdir -p "$ASSETS"
for d in "$BUILD"/aar/main/*/assets "$BASE/src/main/assets"; do
  [ -d "$d" ] && cp -r "$d"/. "$ASSETS"/
done

rm -rf "$RDIR" && mkdir -p "$RDIR"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" -A "$ASSETS" \
  -J "$RDIR" --extra-packages "$extra" \
  -F "$APK"
touch "$STAMP"
echo "prepare-android: $(find "$RDIR" -name R.java | wc -l) R.java, $((${#res_args[@]}/2)) res dirs -> $APK"
