#!/bin/sh
# Installs the RUM agent in RUM_PATH and points it at the server. The server fills in RUM_PATH,
# DOWNLOAD_LINK, APM_PROTOCOL, APM_HOST, APM_PORT and RUM_API_KEY when it hands the script out
# (GET /api/v3/rum/install-script).
set -e
mkdir -p "RUM_PATH"
cd "RUM_PATH"
curl -fsSL -o rumagent.zip "DOWNLOAD_LINK"
unzip -o rumagent.zip
echo "apm.server.url=APM_PROTOCOL://APM_HOST:APM_PORT" > rumagent.conf
echo "apm.rum.apikey=RUM_API_KEY" >> rumagent.conf
