#!/usr/bin/env python3
"""Android resources and AAR classes for a plain Maven build (no Android Gradle plugin).

Runs in generate-sources, after maven-dependency-plugin:build-classpath wrote
target/aar/main.txt (compile-scope AARs) and target/aar/all.txt (all AARs, test too).
  1. unzips each AAR to target/aar/exploded/<name>/
  2. unzips classes.jar and libs/*.jar of compile-scope AARs into target/classes and of
     test-only AARs (androidx.test:monitor, ...) into target/test-classes
  3. copies each AAR's res/ to target/aar/res/<name>/, rewritten for aapt1 (fix_xml), all
     library <attr> definitions into one sorted file (ids by name, as aapt2 gives them)
  4. runs aapt1 -> resources.ap_ + the app's R.java + R.txt; writes each library package's
     R.java from the AAR's R.txt with the app's ids
     with the library assets, the app's assets and the .db files made from src/main/sql/
  5. writes com/android/tools/test_config.properties (Robolectric's build-system API)
Usage: android-resources.py <basedir> <builddir> <framework-res.apk> <its API level>
"""
import os, re, shutil, sqlite3, subprocess, sys, time, zipfile
from xml.dom import minidom
import xml.etree.ElementTree as ET

BASE, TARGET, FRAMEWORK, MAX_API = sys.argv[1], sys.argv[2], sys.argv[3], int(sys.argv[4])
AAR = os.path.join(TARGET, 'aar')
EXPLODED, FIXED = os.path.join(AAR, 'exploded'), os.path.join(AAR, 'res')
GEN = os.path.join(TARGET, 'generated-sources', 'aapt')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(BASE, 'src', 'main', 'res')
APP_ASSETS = os.path.join(BASE, 'src', 'main', 'assets')
APP_SQL = os.path.join(BASE, 'src', 'main', 'sql')          # <name>.db.sql -> assets/<name>.db
MERGED_ASSETS = os.path.join(AAR, 'merged-assets')
APK = os.path.join(AAR, 'resources.ap_')
ATTRS = os.path.join(FIXED, '_attrs')          # all library <attr> definitions, sorted
t0 = time.time()

def log(msg): print(f'[android-resources] {msg}', flush=True)

def read_list(name):
    txt = open(os.path.join(AAR, name)).read().strip()
    return [p for p in txt.split(os.pathsep) if p]

def unzip(src, dest, skip=lambda n: False):
    with zipfile.ZipFile(src) as z:
        for info in z.infolist():
            if not info.is_dir() and not skip(info.filename):
                z.extract(info, dest)

# ---- 1 + 2: explode AARs, classes onto the class path -------------------------------
main, every = read_list('main.txt'), read_list('all.txt')
exploded, kotlin_modules = {}, {}
for aar in every:
    d = os.path.join(EXPLODED, os.path.basename(aar)[:-4])
    stamp = os.path.join(d, '.done')
    if not os.path.exists(stamp) or os.path.getmtime(aar) > os.path.getmtime(stamp):
        shutil.rmtree(d, ignore_errors=True)
        unzip(aar, d)
        open(stamp, 'w').close()
    exploded[aar] = d
    out = os.path.join(TARGET, 'classes' if aar in main else 'test-classes')
    jars = [os.path.join(d, 'classes.jar')]
    if os.path.isdir(os.path.join(d, 'libs')):
        jars += sorted(os.path.join(d, 'libs', j) for j in os.listdir(os.path.join(d, 'libs')) if j.endswith('.jar'))
    for jar in jars:
        if os.path.exists(jar):
            unzip(jar, out, skip=lambda n: n == 'META-INF/MANIFEST.MF')
            with zipfile.ZipFile(jar) as z:   # one output dir: same-named Kotlin module files would clash
                for n in z.namelist():
                    if n.endswith('.kotlin_module'):
                        if n in kotlin_modules and kotlin_modules[n] != aar:
                            log(f'WARNING: {n} in {aar} and {kotlin_modules[n]}')
                        kotlin_modules[n] = aar

# ---- order: a library before the libraries it depends on (its res win over theirs) ---
POM_NS = '{http://maven.apache.org/POM/4.0.0}'
def ga_and_deps(aar):
    root = ET.parse(aar[:-4] + '.pom').getroot()
    g = root.findtext(POM_NS + 'groupId') or root.find(POM_NS + 'parent').findtext(POM_NS + 'groupId')
    deps = [(x.findtext(POM_NS + 'groupId'), x.findtext(POM_NS + 'artifactId'))
            for x in root.findall(f'{POM_NS}dependencies/{POM_NS}dependency')]
    return (g, root.findtext(POM_NS + 'artifactId')), deps
info = {aar: ga_and_deps(aar) for aar in main}
by_ga = {info[a][0]: a for a in main}
order, state = [], {}
def visit(a):                      # depth-first post-order = dependencies first
    if state.get(a): return
    state[a] = 1
    for ga in info[a][1]:
        if ga in by_ga: visit(by_ga[ga])
    order.append(a)
for a in main: visit(a)
libs = [(os.path.basename(a)[:-4], exploded[a]) for a in reversed(order)]   # dependents first

# ---- 3: res rewriting for aapt1 ---------------------------------------------------------
QUAL_API = re.compile(r'-v(\d+)$')
MACRO_DEF = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
MACRO_REF = re.compile(r'@(?:[\w.]+:)?macro/([\w.]+)')
FORWARD_ID = re.compile(r'="@id/')
NEWER_ATTRS = {'android:lStar'}    # android: attrs above API 29 that libraries list in styleables

def too_new(folder):
    m = QUAL_API.search(folder)
    return m is not None and int(m.group(1)) > MAX_API

macros = {}
for name, d in libs:
    values = os.path.join(d, 'res', 'values')
    for f in (os.listdir(values) if os.path.isdir(values) else []):
        for m in MACRO_DEF.finditer(open(os.path.join(values, f), encoding='utf-8').read()):
            macros.setdefault(m.group(1), m.group(2).strip())

def expand(text):
    for _ in range(10):             # a macro may name a macro
        new = MACRO_REF.sub(lambda m: macros[m.group(1)], text)
        if new == text: return new
        text = new
    return text

attr_defs = {}                      # name -> (xml of its first definition by res precedence, has format)
ATTR_DEF_KEYS = ('format', 'min', 'max')
def elements(node, tag=None):
    return [c for c in node.childNodes if c.nodeType == c.ELEMENT_NODE and (tag is None or c.tagName == tag)]

def take_attr(a, top_level):
    """Move a library <attr> definition into the sorted _attrs file, leave a reference."""
    n = a.getAttribute('name')
    if n.startswith('android:'):
        for k in ATTR_DEF_KEYS:     # aapt1 can't re-declare a framework attr
            if a.hasAttribute(k): a.removeAttribute(k)
        return
    typed = any(a.hasAttribute(k) for k in ATTR_DEF_KEYS) or bool(elements(a))
    if (typed or top_level) and (n not in attr_defs or (typed and not attr_defs[n][1])):
        attr_defs[n] = (a.toxml(), typed)
    for k in ATTR_DEF_KEYS:
        if a.hasAttribute(k): a.removeAttribute(k)
    for c in list(a.childNodes): a.removeChild(c)

def fix_values(text):
    """aapt2-only syntax -> aapt1; attrs hoisted so aapt1 numbers them like aapt2 (by name)."""
    doc = minidom.parseString(text.encode('utf-8'))
    root = doc.documentElement
    for el in elements(root, 'macro'):                       # inlined already
        root.removeChild(el)
    for el in elements(root, 'id'):                          # <id name=x/> -> <item type=id>
        el.tagName = el.nodeName = 'item'; el.setAttribute('type', 'id')
    for el in elements(root, 'dimen'):                       # <dimen>30%</dimen>: a fraction
        if el.firstChild is not None and el.firstChild.nodeValue.strip().endswith('%'):
            el.tagName = el.nodeName = 'item'
            el.setAttribute('type', 'dimen'); el.setAttribute('format', 'fraction')
    for a in elements(root, 'attr'):
        take_attr(a, True)
        if not a.getAttribute('name').startswith('android:'):
            root.removeChild(a)
    for st in elements(root, 'declare-styleable'):
        seen = set()
        for a in elements(st, 'attr'):
            if MAX_API < 31 and a.getAttribute('name') in NEWER_ATTRS:
                # keep the R.styleable.X_android_lStar field that library code reads: private attr
                a.setAttribute('name', a.getAttribute('name').replace(':', '_'))
                a.setAttribute('format', 'float')
            take_attr(a, False)
            if a.getAttribute('name') in seen: st.removeChild(a)   # aapt1: no repeats
            seen.add(a.getAttribute('name'))
    return doc.toxml(encoding='utf-8').decode('utf-8')

def fix_xml(text, values):
    if 'macro/' in text:
        text = expand(text)
    if values:
        return fix_values(text) if ('<attr' in text or '<macro' in text or '<id ' in text or '%</dimen>' in text) else text
    return FORWARD_ID.sub('="@+id/', text)   # aapt1 rejects an @id/ declared further down the file

inputs_key = '\n'.join([open(os.path.join(AAR, 'all.txt')).read(), str(MAX_API), str(os.path.getmtime(__file__))])
key_file = os.path.join(FIXED, '.key')
res_dirs, packages = [], {}          # packages: library package -> [exploded dirs]
for name, d in libs:
    man = open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read()
    packages.setdefault(re.search(r'package="([^"]+)"', man).group(1), []).append(d)
    if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
        res_dirs.append((name, d))
if not (os.path.exists(key_file) and open(key_file).read() == inputs_key):
    shutil.rmtree(FIXED, ignore_errors=True)
    for name, d in res_dirs:
        src, dst = os.path.join(d, 'res'), os.path.join(FIXED, name)
        for folder in sorted(os.listdir(src)):
            if too_new(folder): continue         # color-v31, values-v34, ...: newer than -I
            os.makedirs(os.path.join(dst, folder))
            values = folder == 'values' or folder.startswith('values-')
            for f in os.listdir(os.path.join(src, folder)):
                s, t = os.path.join(src, folder, f), os.path.join(dst, folder, f)
                if f.endswith('.xml'):
                    open(t, 'w', encoding='utf-8').write(fix_xml(open(s, encoding='utf-8').read(), values))
                else:
                    shutil.copyfile(s, t)
    assets = os.path.join(AAR, 'assets')          # library assets/, the first one wins
    shutil.rmtree(assets, ignore_errors=True); os.makedirs(assets)
    for name, d in reversed(libs):
        if os.path.isdir(os.path.join(d, 'assets')):
            shutil.copytree(os.path.join(d, 'assets'), assets, dirs_exist_ok=True)
    os.makedirs(os.path.join(ATTRS, 'values'))
    with open(os.path.join(ATTRS, 'values', 'attrs.xml'), 'w', encoding='utf-8') as f:
        f.write('<resources>\n' + ''.join(f'  {attr_defs[n][0]}\n' for n in sorted(attr_defs)) + '</resources>\n')
    open(key_file, 'w').write(inputs_key)
    log(f'{len(libs)} AARs, {len(res_dirs)} with res, {len(macros)} macros inlined, '
        f'{len(attr_defs)} attrs hoisted ({time.time() - t0:.1f}s)')

# ---- 4: aapt ----------------------------------------------------------------------------------
def newest(path):                   # files and folders (a deleted file touches its folder)
    m = os.path.getmtime(path)
    for dp, dn, fn in os.walk(path):
        for f in fn + dn: m = max(m, os.path.getmtime(os.path.join(dp, f)))
    return m
def build_assets():
    """Library assets, then the app's assets, then one .db per SQL file of the app's."""
    shutil.rmtree(MERGED_ASSETS, ignore_errors=True)
    shutil.copytree(os.path.join(AAR, 'assets'), MERGED_ASSETS)
    if os.path.isdir(APP_ASSETS):
        shutil.copytree(APP_ASSETS, MERGED_ASSETS, dirs_exist_ok=True)
    for f in sorted(os.listdir(APP_SQL)):
        if f.endswith('.db.sql'):
            db = sqlite3.connect(os.path.join(MERGED_ASSETS, f[:-4]))
            db.executescript(open(os.path.join(APP_SQL, f), encoding='utf-8').read())
            db.commit(); db.close()
BASE_PKG = re.search(r'package="([^"]+)"', open(MANIFEST, encoding='utf-8').read()).group(1)
r_java = os.path.join(GEN, *BASE_PKG.split('.'), 'R.java')
up_to_date = (os.path.exists(APK) and os.path.exists(r_java) and
              min(os.path.getmtime(APK), os.path.getmtime(r_java)) >
              max(newest(APP_RES), newest(APP_ASSETS), newest(APP_SQL),
                  os.path.getmtime(MANIFEST), os.path.getmtime(key_file)))
if not up_to_date:
    build_assets()
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    # -S: the first one wins; the last one is the base whose order sets the resource ids
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
           '-M', MANIFEST, '-S', APP_RES]
    for name, d in res_dirs:
        cmd += ['-S', os.path.join(FIXED, name)]
    cmd += ['-S', ATTRS, '-I', FRAMEWORK, '-A', MERGED_ASSETS,
            '-J', GEN, '--output-text-symbols', AAR, '-F', APK]
    open(os.path.join(AAR, 'aapt-command.txt'), 'w').write(' '.join(cmd) + '\n')
    t = time.time()
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    out = '\n'.join(l for l in r.stdout.splitlines() if 'ANDROID_AAPT_IGNORE' not in l)
    if out.strip(): print(out)
    if r.returncode: sys.exit(f'aapt failed ({r.returncode}); command in {AAR}/aapt-command.txt')

    # R classes of the library packages: the symbols each AAR's R.txt names, with the app's
    # final ids (what the Android Gradle plugin does; aapt --extra-packages would write the
    # whole 2 MB R.java for each of the ~45 packages: 10x slower aapt, 100 MB for javac)
    def read_rtxt(path):
        syms = {}
        for line in open(path, encoding='utf-8'):
            p = line.split(None, 3)
            if len(p) == 4: syms[(p[1], p[2])] = (p[0], p[3].strip())
        return syms
    app = read_rtxt(os.path.join(AAR, 'R.txt'))
    missing = 0
    for pkg, dirs in packages.items():
        if pkg == BASE_PKG: continue
        wanted = {}
        for d in dirs:
            if os.path.exists(os.path.join(d, 'R.txt')):
                wanted.update(read_rtxt(os.path.join(d, 'R.txt')))
        by_type = {}
        for (typ, name), (kind, value) in sorted(wanted.items()):
            if (typ, name) in app:
                kind, value = app[(typ, name)]
            else:
                missing += 1          # e.g. only in a dropped -v31 folder: keep the field, old id
            by_type.setdefault(typ, []).append(f'    public static final {kind} {name} = {value};\n')
        path = os.path.join(GEN, *pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w', encoding='utf-8') as f:
            f.write(f'/* generated from R.txt by android-resources.py */\npackage {pkg};\n\npublic final class R {{\n')
            for typ, fields in by_type.items():
                f.write(f'  public static final class {typ} {{\n' + ''.join(fields) + '  }\n')
            f.write('}\n')
    log(f'aapt {time.time() - t:.1f}s, R classes for {BASE_PKG} + {len(packages)} library packages'
        f' ({missing} library symbols not in the app table), {APK}')

# ---- 5: Robolectric --------------------------------------------------------------------------
props = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
os.makedirs(os.path.dirname(props), exist_ok=True)
open(props, 'w').write(f'android_merged_manifest={MANIFEST}\nandroid_resource_apk={APK}\n'
                       f'android_custom_package={BASE_PKG}\n')
