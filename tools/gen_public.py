#!/usr/bin/env python3
# Build step: pins resources to the ids of the project's own R.java.
# Writes <out>/values/public.xml for every resource that src/main/res defines, and
# ids.xml and attrs.xml declaring every R.id and R.attr (aapt checks public ids before
# it reads layouts). Usage: gen_public.py R.java res-dir out-dir
import os, re, sys
rjava, res, out = sys.argv[1:4]
ids, cls = {}, None
for line in open(rjava, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cls = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-f]+);', line)
    if m and cls != 'styleable':
        ids.setdefault(cls, {})[m.group(1)] = m.group(2)
defined = {}
for d in os.listdir(res):
    typ = d.split('-')[0]
    for f in os.listdir(os.path.join(res, d)):
        if typ != 'values':
            defined[(typ, f.split('.')[0])] = f.split('.')[0]
            continue
        text = open(os.path.join(res, d, f), encoding='utf-8').read()
        for tag, attrs in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|integer|bool|item)\b([^>]*)>', text):
            name = re.search(r'\bname="([^"]+)"', attrs)
            if not name:
                continue
            if tag == 'item':
                t = re.search(r'\btype="(\w+)"', attrs)
                if not t:
                    continue
                tag = t.group(1)
            if tag.endswith('array'):
                tag = 'array'
            defined[(tag, name.group(1).replace('.', '_'))] = name.group(1)
for typ in ('id', 'attr'):
    for name in ids.get(typ, {}):
        defined[(typ, name)] = name
lines, unknown = [], []
for (typ, rname), name in sorted(defined.items()):
    rid = ids.get(typ, {}).get(rname)
    if rid is None:
        unknown.append('%s/%s' % (typ, name))
    else:
        lines.append('  <public type="%s" name="%s" id="%s"/>' % (typ, name, rid))
if unknown:
    sys.exit('resources that R.java lacks: ' + ', '.join(unknown))
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
def write(name, body):
    with open(os.path.join(out, 'values', name), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(body))
write('public.xml', lines)
write('ids.xml', ['  <item type="id" name="%s"/>' % n for n in ids.get('id', {})])
write('attrs.xml', ['  <attr name="%s" format="reference|string|color|dimension|boolean|integer|float|fraction"/>' % n
                    for n in ids.get('attr', {})])
