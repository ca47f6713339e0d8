#!/usr/bin/env python3
"""Rewrite AAPT2-only syntax in unpacked AAR values files so that aapt v1 accepts them.
Usage: fix-aar-res.py <res dir>...   (edits files in place)
  1. <id name="x"/>                     -> <item type="id" name="x"/>      (v1: "Found tag id where item is expected")
  2. <attr format=".." name="android:x"/> inside styleables -> <attr name="android:x"/>
                                       (v1: 'Attribute "android:x" has already been defined')
  3. ids created with @+id/x in layouts and referenced with @id/x *before* that line (forward
     references, e.g. material's material_clock_period_toggle.xml) -> declare every @+id of the
     res dir in values/zz_aapt1_ids.xml   (v1: "No resource found that matches the given name")
"""
import os, re, sys

ID_RE = re.compile(r'<id\s+name="([^"]+)"\s*/>')
ID_RE2 = re.compile(r'<id\s+name="([^"]+)"\s*>\s*</id>')
ANDROID_ATTR_RE = re.compile(r'<attr\b([^>]*?)\bname="android:([^"]+)"([^>]*?)(/?)>')
FORMAT_RE = re.compile(r'\s+format="[^"]*"')

def fix_android_attr(m):
    before, name, after, slash = m.groups()
    before = FORMAT_RE.sub('', before)
    after = FORMAT_RE.sub('', after)
    return '<attr%s name="android:%s"%s%s>' % (before, name, after, slash)

changed = 0
for root_dir in sys.argv[1:]:
    for dirpath, _, files in os.walk(root_dir):
        if not os.path.basename(dirpath).startswith('values'):
            continue
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(dirpath, f)
            with open(p, encoding='utf-8') as fh:
                s = fh.read()
            t = ID_RE.sub(r'<item type="id" name="\1"/>', s)
            t = ID_RE2.sub(r'<item type="id" name="\1"/>', t)
            t = ANDROID_ATTR_RE.sub(fix_android_attr, t)
            if t != s:
                with open(p, 'w', encoding='utf-8') as fh:
                    fh.write(t)
                changed += 1
PLUS_ID_RE = re.compile(r'@\+id/([A-Za-z0-9_.]+)')
DECL_ID_RE = re.compile(r'<item\s+type="id"\s+name="([^"]+)"|<item\s+name="([^"]+)"\s+type="id"')
for root_dir in sys.argv[1:]:
    plus, declared = set(), set()
    for dirpath, _, files in os.walk(root_dir):
        isvalues = os.path.basename(dirpath).startswith('values')
        for f in files:
            if not f.endswith('.xml'):
                continue
            with open(os.path.join(dirpath, f), encoding='utf-8') as fh:
                s = fh.read()
            if isvalues:
                for a, b in DECL_ID_RE.findall(s):
                    declared.add(a or b)
            else:
                plus.update(PLUS_ID_RE.findall(s))
    missing = sorted(plus - declared)
    if missing:
        os.makedirs(os.path.join(root_dir, 'values'), exist_ok=True)
        with open(os.path.join(root_dir, 'values', 'zz_aapt1_ids.xml'), 'w', encoding='utf-8') as fh:
            fh.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
            for n in missing:
                fh.write('    <item type="id" name="%s"/>\n' % n)
            fh.write('</resources>\n')
        changed += 1

print('fix-aar-res: rewrote %d file(s)' % changed)
