#!/usr/bin/env python3
"""Build step: unpacks the Android libraries (AARs) that Maven copied to target/aar, puts their
classes on the class paths, and links the app's resources with theirs through Debian's aapt (v1),
which writes R for the app and every library, and the resource table Robolectric loads.

aapt v1 predates some of the libraries' resource syntax and the framework it links against is API
29, so a copy of each library's res/ is rewritten first (see rewrite()).

Usage, from the project's root: link-resources.py FRAMEWORK_RES_APK
"""
import glob
import os
import re
import subprocess
import sys
import zipfile

framework = sys.argv[1]
root = os.getcwd()
target = os.path.join(root, 'target')
unpacked = os.path.join(target, 'aar', 'unpacked')

# Attributes of the API 29 framework; newer ones are dropped or kept as local attributes.
dump = subprocess.run(['aapt', 'dump', 'resources', framework], capture_output=True, text=True).stdout
framework_attrs = set(re.findall(r'spec resource 0x0101[0-9a-f]+ android:attr/(\w+)', dump))
local_attrs = set()
macros = {}


def system_colour(match):
    """A fixed stand-in for an API 31+ system colour, light or dark by its tone or role."""
    name = match.group(1)
    tone = re.search(r'_(\d+)$', name)
    if tone:
        level = 1 - int(tone.group(1)) / 1000
    else:
        on = name.startswith('on_')
        background = 'container' in name or 'surface' in name or 'background' in name
        light = (on != background) if name.endswith('_light') or 'fixed' in name else (on == background)
        level = 0.92 if light else 0.15
    grey = round(255 * level)
    return '#ff%02x%02x%02x' % (grey, grey, grey)


def rewrite(text, kind):
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'<macro\b.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'@android:color/system_(\w+)', system_colour, text)
    if kind.startswith('layout'):
        text = text.replace('"@id/', '"@+id/')

    def styleable_attr(match):
        attrs, name = match.group(0), match.group(1)
        if name in framework_attrs:
            return re.sub(r'\s+format="[^"]*"', '', attrs)
        local_attrs.add(name)
        return '<attr name="android_%s"/>' % name
    text = re.sub(r'<attr\b[^>]*name="android:(\w+)"[^>]*/>', styleable_attr, text)
    text = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in framework_attrs else '', text)
    text = re.sub(r'\s+android:(\w+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in framework_attrs else '', text)
    return text


def unpack(aar, classes):
    folder = os.path.join(unpacked, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as archive:
        archive.extractall(folder)
    for jar in [os.path.join(folder, 'classes.jar')] + glob.glob(os.path.join(folder, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as archive:
                archive.extractall(classes)
    return folder


libraries = [unpack(aar, os.path.join(target, 'classes')) for aar in sorted(glob.glob(os.path.join(target, 'aar', 'main', '*.aar')))]
names = {os.path.basename(aar) for aar in glob.glob(os.path.join(target, 'aar', 'main', '*.aar'))}
for aar in sorted(glob.glob(os.path.join(target, 'aar', 'test', '*.aar'))):
    if os.path.basename(aar) not in names:
        unpack(aar, os.path.join(target, 'test-classes'))

arguments = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
             '-S', 'src/main/res', '-A', 'src/main/assets', '-I', framework,
             '-J', os.path.join(target, 'generated-sources', 'r'), '-F', os.path.join(target, 'resources.ap_')]
packages = []
for folder in libraries:
    res = os.path.join(folder, 'res')
    if os.path.isdir(res):
        # values first, so that the macros they define are known where other files use them
        for path in sorted(glob.glob(os.path.join(res, '*', '*.xml')), key=lambda path: '/values' not in path):
            with open(path, encoding='utf-8') as file:
                text = file.read()
            with open(path, 'w', encoding='utf-8') as file:
                file.write(rewrite(text, os.path.basename(os.path.dirname(path))))
        arguments += ['-S', res]
    r_txt = os.path.join(folder, 'R.txt')
    if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
        with open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8') as file:
            packages.append(re.search(r'package="([^"]+)"', file.read()).group(1))
if local_attrs:
    # the newer framework attributes that styleables name, kept as local ones of the same field name
    values = os.path.join(unpacked, 'local', 'res', 'values')
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, 'attrs.xml'), 'w', encoding='utf-8') as file:
        file.write('<resources>%s</resources>' % ''.join(
            '<attr name="android_%s" format="reference|color|dimension|float|integer|string|boolean|fraction"/>' % name
            for name in sorted(local_attrs)))
    arguments += ['-S', os.path.join(unpacked, 'local', 'res')]
os.makedirs(os.path.join(target, 'generated-sources', 'r'), exist_ok=True)
if subprocess.run(arguments + ['--extra-packages', ':'.join(sorted(set(packages)))]).returncode:
    sys.exit('aapt failed')

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as file:
    file.write('android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\n'
               'android_custom_package=com.dalviren.opencalculator\n' % (
                   os.path.join(root, 'src', 'main', 'AndroidManifest.xml'),
                   os.path.join(root, 'src', 'main', 'assets'), os.path.join(target, 'resources.ap_')))
