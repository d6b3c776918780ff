#!/usr/bin/env python3
"""Build step: writes values/public.xml pinning each resource that src/main/res defines
to its id in the committed MainModule/R.java, so aapt gives the same ids."""
import os, re, sys

res, rjava, out = sys.argv[1:4]
ids = {}
kind = None
for line in open(rjava):
	m = re.match(r'\s*public static final class (\w+)', line)
	if m:
		kind = m.group(1)
	m = re.match(r'\s*public static final int (\w+)=(0x7f\w+);', line)
	if m:
		ids[(kind, m.group(1))] = m.group(2)
defined = set()
for d in os.listdir(res):
	kind = d.split('-')[0]
	for f in os.listdir(os.path.join(res, d)):
		text = open(os.path.join(res, d, f), errors='replace').read() if f.endswith('.xml') else ''
		if kind == 'values':
			for t, n in re.findall(r'<(string-array|string|color|style|item type="id")\s+name="([\w.]+)"', text):
				defined.add(({'string-array': 'array', 'item type="id"': 'id'}.get(t, t), n.replace('.', '_')))
		else:
			defined.add((kind, f.split('.')[0]))
		defined.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values', 'public.xml'), 'w') as f:
	f.write('<resources>\n')
	# ids that only layouts declare (@+id) must be declared here too, or aapt refuses their public ids
	for k, n in sorted(defined & ids.keys()):
		if k == 'id':
			f.write('\t<item type="id" name="%s"/>\n' % n)
	for k, n in sorted(defined & ids.keys()):
		f.write('\t<public type="%s" name="%s" id="%s"/>\n' % (k, n, ids[(k, n)]))
	f.write('</resources>\n')
