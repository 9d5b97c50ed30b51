#!/bin/sh
# Stands in for the label printers: two raw CUPS queues whose devices are socat listeners on
# 127.0.0.1, each writing every job it receives to its own new file in
# ${PRINTER_SINK_DIR:-/tmp/text2barcode-printers}/<QueueName>/. Safe to run again; needs root.
export LC_ALL=C
sink=${PRINTER_SINK_DIR:-/tmp/text2barcode-printers}

# Start cupsd when it isn't running and wait until it answers
if ! lpstat -r | grep -qx 'scheduler is running'; then
    cupsd
    for i in 1 2 3 4 5 6 7 8 9 10; do
        lpstat -r | grep -qx 'scheduler is running' && break
        sleep 1
    done
fi

# queue NAME PORT: the raw queue and its listener (a second listener on a busy port just exits)
queue() {
    mkdir -p "$sink/$1"
    setsid socat TCP-LISTEN:$2,bind=127.0.0.1,reuseaddr,fork \
        SYSTEM:"cat > '$sink/$1/job-'\$(date +%s%N)" >/dev/null 2>&1 &
    lpadmin -p "$1" -E -v "socket://127.0.0.1:$2" -o printer-is-shared=false 2>/dev/null
}
queue Zebra_ZD420 9181
queue Office_Laser 9182
lpadmin -d Zebra_ZD420
