#!/usr/bin/env bash
# Brings the AARs into the Maven build: jetifies the one built on the old support library, unpacks
# classes into target/classes, links the app's and the AARs' resources with aapt into R classes and
# an .ap_, and writes Robolectric's test_config.properties. $1: the class path holding Jetifier.
set -euo pipefail
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    out=$t/aar-x/$name
    [ -f "$t/classes/.aar-$name" ] && continue
    rm -rf "$out"
    src=$aar
    case $name in
        ratingdialog-*) java -cp "$1" "$root/build/Jetify.java" "$aar" "$t/aar-x/$name-jetified.aar"
                        src=$t/aar-x/$name-jetified.aar ;;
    esac
    mkdir -p "$out"
    unzip -qo "$src" -d "$out"
    # aapt v1 does not take <id name="x"/> in values
    for v in "$out"/res/values/values.xml; do
        [ -f "$v" ] && sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$v"
    done
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$t/classes"
    done
    touch "$t/classes/.aar-$name"
done

res=(); pkgs=()
for out in "$t"/aar-x/*/; do
    [ -f "$out/AndroidManifest.xml" ] || continue
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res+=(-S "$out/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.sylalix.leftover
PROPS
