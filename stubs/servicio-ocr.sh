#!/usr/bin/env bash
# Stand-in for the OCR server, another program that is not part of this project. One pass over
# O:/in/: each file goes to tesseract, which writes a searchable O:/out/<base>.pdf; the input is
# removed once that succeeded. Run it from the folder holding O:/in/ and O:/out/, or give that folder.
cd "${1:-.}" || exit 1
for archivo in O:/in/*; do
    [ -f "$archivo" ] || continue
    nombre=$(basename "$archivo")
    tesseract "$archivo" "O:/out/${nombre%.*}" -l spa pdf && rm "$archivo"
done
