#!/bin/bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, pins the view ids of
# ViewIds.java, and has Debian's aapt make R and the resource apk that Robolectric reads.
set -euo pipefail
PKG="$1"
T="$2"
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/generated-sources/r $T/res-ids
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/res-ids/values

for scope in compile runtime test; do
    [ -d $T/aar-files/$scope ] || continue
    for aar in $T/aar-files/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        unzip -qo "$aar" -d $T/aars/$name
        dest=$T/classes
        [ $scope = test ] && dest=$T/test-classes
        [ -f $T/aars/$name/classes.jar ] && unzip -qo $T/aars/$name/classes.jar -d $dest -x 'META-INF/*' 2>/dev/null || true
        for jar in $T/aars/$name/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $dest -x 'META-INF/*' 2>/dev/null || true
        done
        [ $scope = test ] && rm -rf $T/aars/$name
    done
done

# ViewIds.java keeps the numbers that the code passes to findViewById: aapt gives the ids those.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    sed -nE 's/.*public static final int ([A-Za-z0-9_]+) = ([0-9]+);.*/\1 \2/p' src/main/java/br/gov/tordetra/cnhe/ViewIds.java |
        while read -r name value; do
            printf '    <item type="id" name="%s"/>\n    <public type="id" name="%s" id="0x%x"/>\n' "$name" "$name" "$value"
        done
    echo '</resources>'
} > $T/res-ids/values/public.xml

args=(-S src/main/res -S $T/res-ids)
packages=()
for dir in $T/aars/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res")
        packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${args[@]}" \
    --extra-packages "$extra" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/generated-sources/r/${PKG//.//}/BuildConfig.java <<EOF
package $PKG;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "$PKG";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "producao";
}
EOF

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
EOF
