#!/usr/bin/env bash
# Puts each AAR's classes on the class path and makes R with Debian's aapt (Maven has no AAR unpacker).
# Run by exec-maven-plugin in generate-sources, after dependency:build-classpath wrote the AAR lists.
set -euo pipefail
base="$1"
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=()
pkgs=()
unpack() { # list file, class output folder
    [ -s "$1" ] || return 0
    tr ':' '\n' < "$1" | while read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        [ "$2" = "$t/classes" ] || ! grep -qF "$aar" "$t/aar-main.txt" || continue
        name=$(basename "$aar" .aar)
        d="$t/aars/$name"
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
            # androidx.core 1.9 declares android:lStar (API 31), which the API 29 framework that aapt links
            # against lacks; the same styleable field name is kept through a plain attribute.
            [ -f "$d/res/values/values.xml" ] && sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' "$d/res/values/values.xml"
        fi
        if [ ! -f "$d/.extracted-$(basename "$2")" ]; then
            [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
            for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null; done
            touch "$d/.extracted-$(basename "$2")"
        fi
        echo "$d"
    done
}
dirs=$(unpack "$t/aar-main.txt" "$t/classes")
unpack "$t/aar-test.txt" "$t/test-classes" > /dev/null
for d in $dirs; do
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$fw" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.privoFen.SiantarAplikasisiap
PROPS
