#!/usr/bin/env bash
# Android resource/AAR step for a plain-Maven build (run by maven-antrun-plugin in generate-sources;
# JETIFIER_CP = class path of com.android.tools.build.jetifier:jetifier-processor, given by antrun).
#  in : $TARGET/aar/main/<group>.<artifact>-<version>.aar   (copied by maven-dependency-plugin)
#       $TARGET/aar/test/<group>.<artifact>-<version>.aar
#       $BASEDIR/src/main/{AndroidManifest.xml,res,assets}
#       npm registry: chess.js $CHESSJS (not committed) -> $TARGET/assets/chess.js, packed beside src/main/assets
#  out: $TARGET/classes/...             classes.jar (+ libs/*.jar) of each main AAR
#       $TARGET/test-classes/...        classes.jar of each test AAR (androidx.test:monitor, ...)
#       $TARGET/generated-sources/r/    R.java for the app package and every library package
#       $TARGET/app-res.apk             compiled resources + assets + binary AndroidManifest.xml
#       $TARGET/test-classes/com/android/tools/test_config.properties   (read by Robolectric)
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
FRAMEWORK_API=${FRAMEWORK_API:-29}   # API level of $FRAMEWORK_RES
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

MAIN_AARS=$TARGET/aar/main-x
TEST_AARS=$TARGET/aar/test-x
GEN=$TARGET/generated-sources/r
APK=$TARGET/app-res.apk
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$GEN"

# --- jetify AARs still built against android.support.* (what AGP does with android.enableJetifier=true)
#     only non-androidx AARs whose classes reference android/support/ ; needs $JETIFIER_CP
to_jetify=()
mkdir -p "$TARGET/aar/jetified"
for f in "$TARGET/aar/main"/*.aar; do
  [ -f "$f" ] || continue
  case "$(basename "$f")" in androidx.*|com.google.android.material.*) continue;; esac
  out="$TARGET/aar/jetified/$(basename "$f")"
  [ -f "$out" ] && [ "$out" -nt "$f" ] && continue
  if unzip -p "$f" classes.jar > "$TARGET/aar/probe.jar" 2>/dev/null && [ "$(unzip -p "$TARGET/aar/probe.jar" '*.class' 2>/dev/null | grep -ac 'android/support/')" != 0 ]; then
    to_jetify+=("$f" "$out")
  fi
done
rm -f "$TARGET/aar/probe.jar"
if [ ${#to_jetify[@]} -gt 0 ]; then
  [ -n "${JETIFIER_CP:-}" ] || { echo "JETIFIER_CP not set" >&2; exit 1; }
  echo "[android-res] jetifying: $(for ((i=0;i<${#to_jetify[@]};i+=2)); do basename "${to_jetify[i]}"; done | tr '\n' ' ')"
  java -cp "$JETIFIER_CP" "$BASEDIR/tools/Jetify.java" "${to_jetify[@]}"
fi

# --- unzip the AARs: aar/main/x.aar (or its jetified copy) -> aar/main-x/x/ --------------------
for kind in main test; do
  mkdir -p "$TARGET/aar/$kind" "$TARGET/aar/$kind-x"
  for f in "$TARGET/aar/$kind"/*.aar; do
    [ -f "$f" ] || continue
    [ -f "$TARGET/aar/jetified/$(basename "$f")" ] && f="$TARGET/aar/jetified/$(basename "$f")"
    d="$TARGET/aar/$kind-x/$(basename "$f" .aar)"
    [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    # aapt2-only syntax in AAR values that aapt v1 rejects:
    #  <id name="x"/>                             -> <item type="id" name="x"/>
    #  <attr format="float" name="android:alpha"/> (re-declaring a framework attr) -> <attr name="android:alpha"/>
    #  forward references "@id/x" in layouts (aapt v1 needs the id declared first)  -> "@+id/x"
    #  res/<type>-vNN dirs with NN > $FRAMEWORK_API reference framework resources that the API-29
    #  framework-res.apk lacks (e.g. material 1.6.0 values-v31 -> @android:color/system_neutral1_1000): dropped
    if [ -d "$d/res" ]; then
      for rd in "$d"/res/*-v[0-9]*; do
        [ -d "$rd" ] || continue
        api=$(basename "$rd" | sed -E 's/.*-v([0-9]+)$/\1/')
        if [[ $api =~ ^[0-9]+$ ]] && [ "$api" -gt "$FRAMEWORK_API" ]; then echo "[android-res] dropping $rd"; rm -rf "$rd"; fi
      done
      find "$d/res" -name '*.xml' -not -path '*/values*' -type f -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
      find "$d/res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    fi
  done
done

# --- chess.js for assets/chess.html (0.12.x: a plain script with fen()/in_check(); 0.13 is an ES module)
CHESSJS=${CHESSJS:-0.12.1}
if [ ! -f "$TARGET/assets/chess.js" ]; then
  mkdir -p "$TARGET/npm" "$TARGET/assets"
  (cd "$TARGET/npm" && tar xzf "$(npm pack -q "chess.js@$CHESSJS")" package/chess.js)
  cp "$TARGET/npm/package/chess.js" "$TARGET/assets/chess.js"
fi

# --- inputs fingerprint: skip the work when nothing changed -----------------------------------
stamp=$( { ls -1 "$MAIN_AARS" "$TEST_AARS" 2>/dev/null; find "$BASEDIR/src/main/res" "$BASEDIR/src/main/assets" "$TARGET/assets" "$MANIFEST" "$0" -type f -printf '%P %s %T@\n' 2>/dev/null || true; } | sort | md5sum | cut -c1-32)
if [ -f "$TARGET/android-res.stamp" ] && [ "$(cat "$TARGET/android-res.stamp")" = "$stamp" ] && [ -f "$APK" ] \
   && [ -f "$TARGET/test-classes/com/android/tools/test_config.properties" ] && [ -f "$TARGET/classes/.aar-classes" ]; then
  echo "[android-res] up to date"; exit 0
fi

# --- classes.jar of each AAR onto the class path --------------------------------------------
for d in "$MAIN_AARS"/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$TARGET/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$TARGET/classes"; done
done
for d in "$TEST_AARS"/*/; do
  [ -d "$d" ] || continue
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$TARGET/test-classes"
done
touch "$TARGET/classes/.aar-classes"

# --- resource dirs and package names of the libraries ----------------------------------------
res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for d in "$MAIN_AARS"/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || continue
  has_res=0; [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && has_res=1
  # library code references its own R (pkg/R$xxx) even when its res/ is empty
  uses_r=0
  # (grep -c, not grep -q: -q closes the pipe early and 'set -o pipefail' then reports failure)
  [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" '*.class' 2>/dev/null | grep -ac "${pkg//.//}/R\\$")" != 0 ] && uses_r=1
  [ $has_res = 1 ] && res_args+=(-S "$d/res")
  if [ $has_res = 1 ] || [ $uses_r = 1 ]; then pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
echo "[android-res] ${#pkgs[@]} library R packages: $extra"

assets_args=()
[ -d "$BASEDIR/src/main/assets" ] && assets_args=(-A "$BASEDIR/src/main/assets")
assets_args+=(-A "$TARGET/assets")

rm -rf "$GEN" && mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${assets_args[@]}" \
  --extra-packages "$extra" -J "$GEN" -F "$APK"

# --- Robolectric "build system API" config (binary resources) -------------------------------
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
PROPS
echo "$stamp" > "$TARGET/android-res.stamp"
echo "[android-res] wrote $APK and R.java for $(find "$GEN" -name R.java | wc -l) packages"
