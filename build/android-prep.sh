#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path, makes R and the resource APK with aapt, and
# builds the native stand-in stubs/native/flutter_ext.c (arg 2: the JDK's home).
set -e
fw="$1"; t="$PWD/target"; aar="$t/aar"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(); pkgs=()
for f in "$aar"/*.aar; do
    d="${f%.aar}/"
    [ -d "$d" ] || unzip -qo "$f" -d "$d"
    out="$t/classes"
    case "$d" in */androidx.test*) out="$t/test-classes";; esac
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && { unzip -qo "$j" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    [ "$out" = "$t/classes" ] || continue
    [ -d "$d"res ] && res+=(-S "$d"res)
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I "$fw" -J "$t/generated-sources/r" \
    --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dralario.camerascanner
PROPS
mkdir -p "$t/native"
gcc -shared -fPIC -I"$2/include" -I"$2/include/linux" stubs/native/flutter_ext.c -o "$t/native/libflutter_ext.so"
