#!/bin/bash
# Stand-in for the print-job monitor program (PrinterJobInterceptor.exe) that the driver monitor
# (003_driverrmonitor) starts; it is not part of the product.
#
# Usage: PrinterJobInterceptor.sh ROOT
# Every second it writes the heartbeat ROOT/.pjiinfo.log (yyyyMMddHHmmss, local time). Every 5
# seconds it asks CUPS through lpstat for the printers and the queued jobs, and writes into ROOT/data
# a .prninfo file (a JSON array: PrinterName, PortName = device URI, PortType, HostAddress,
# Location, PrinterStates) when the printers differ from the last one written (the first time
# always, "[]" without CUPS), and one .jobinfo file (a JSON object: JobId, PrinterName, User,
# JobStatus, SubmittedTime) for each job not reported yet. Files are written beside data/ and
# moved in, so the driver monitor never reads half a file. It ends when the program that started
# it is gone.
export LC_ALL=C
root=${1#\"}; root=${root%\"}    # Java's Runtime.exec passes the quotes around ROOT through on Linux
data=$root/data
mkdir -p "$data"

json() { printf '"%s"' "$(printf '%s' "$1" | sed 's/[\\"]/\\&/g')"; }

printers() {
  local first=1 name uri state host location printing
  printing=$(lpstat -p 2>/dev/null)
  printf '['
  while read -r _ _ name uri; do
    name=${name%:}
    case $printing in
      *"printer $name disabled"*) state=disabled ;;
      *"printer $name now printing"*) state=printing ;;
      *) state=idle ;;
    esac
    location=$(lpstat -l -p "$name" 2>/dev/null | sed -n 's/^[[:space:]]*Location: *//p')
    [ $first = 1 ] || printf ','
    first=0
    printf '{"PrinterName":%s,"PortName":%s' "$(json "$name")" "$(json "$uri")"
    case $uri in
      usb:*) printf ',"PortType":"USB"' ;;
      socket:*|ipp:*|ipps:*|http:*|https:*|lpd:*)
        host=${uri#*://}; host=${host#*@}; host=${host%%/*}; host=${host%%:*}
        printf ',"PortType":"NET","HostAddress":%s' "$(json "$host")" ;;
      dnssd:*|smb:*) printf ',"PortType":"NET"' ;;
    esac
    [ -z "$location" ] || printf ',"Location":%s' "$(json "$location")"
    printf ',"PrinterStates":[%s]}' "$(json "$state")"
  done < <(lpstat -v 2>/dev/null | grep '^device for ')
  printf ']'
}

jobs() {
  local id user size when printing status
  printing=$(lpstat -p 2>/dev/null)
  while read -r id user size when; do
    [ -n "$id" ] || continue
    case " $seen " in *" $id "*) continue ;; esac
    seen="$seen $id"
    case $printing in *"now printing $id."*) status=printing ;; *) status=pending ;; esac
    printf '{"JobId":%s,"PrinterName":%s,"User":%s,"JobStatus":"%s","SubmittedTime":"%s"}' \
      "$(json "${id##*-}")" "$(json "${id%-*}")" "$(json "$user")" "$status" \
      "$(date -d "$when" +%Y%m%d%H%M%S 2>/dev/null)" > "$root/.jobinfo.tmp"
    mv "$root/.jobinfo.tmp" "$data/job-$id.jobinfo"
  done < <(lpstat -o 2>/dev/null)
}

seen=
last=
tick=0
while kill -0 "$PPID" 2>/dev/null; do
  date +%Y%m%d%H%M%S > "$root/.pjiinfo.tmp" && mv "$root/.pjiinfo.tmp" "$root/.pjiinfo.log"
  if [ $((tick % 5)) = 0 ]; then
    now=$(printers)
    if [ "$now" != "$last" ]; then
      printf '%s' "$now" > "$root/.prninfo.tmp" && mv "$root/.prninfo.tmp" "$data/printers-$(date +%s).prninfo"
      last=$now
    fi
    jobs
  fi
  tick=$((tick + 1))
  sleep 1
done
