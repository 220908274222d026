#!/bin/sh
# Rebuilds assets/map/em_N/map.jmk from common.sql + em_N.sql (needs the sqlite3 CLI).
cd "$(dirname "$0")"
for n in 1 2 3 4; do
	out=../assets/map/em_$n/map.jmk
	mkdir -p ../assets/map/em_$n/image
	rm -f $out
	cat common.sql em_$n.sql | sqlite3 -bail $out || exit 1
done
