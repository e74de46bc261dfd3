#!/usr/bin/env bash
# Run by Maven at generate-sources: brings React Native and the linear gradient from npm,
# unpacks every AAR's classes onto the class paths and builds R and resources.ap_ with aapt.
set -euo pipefail
target=target
npm_dir=$target/npm
mkdir -p $npm_dir $target/classes $target/test-classes $target/generated-sources/r $target/aar/main

if [ ! -f $target/aar/main/com.facebook.react.react-native-0.59.10.aar ]; then
    (cd $npm_dir && npm pack --silent react-native@0.59.10 react-native-linear-gradient@2.5.6 >/dev/null)
    tar xzf $npm_dir/react-native-0.59.10.tgz -C $npm_dir package/android/com/facebook/react/react-native/0.59.10/react-native-0.59.10.aar
    mv $npm_dir/package/android/com/facebook/react/react-native/0.59.10/react-native-0.59.10.aar \
        $target/aar/main/com.facebook.react.react-native-0.59.10.aar
    mkdir -p $npm_dir/linear-gradient
    tar xzf $npm_dir/react-native-linear-gradient-2.5.6.tgz -C $npm_dir/linear-gradient --strip-components=1
    rm -rf $npm_dir/package $npm_dir/*.tgz
fi

res_args=()
packages=()
unpack() { # aar, classes folder
    local dir=$target/aar/unpacked/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qq -o "$1" -x 'jni/*' -d "$dir" >/dev/null 2>&1
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || [ -s "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    return 0
}
for aar in $target/aar/main/*.aar; do unpack "$aar" $target/classes; done
for aar in $target/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" $target/test-classes; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -J $target/generated-sources/r \
    --extra-packages "$extra" -F $target/resources.ap_
