<?php
// The page a PHP monitor reads (PhpDiscovery, PhpDataCollector): put it on the monitored web
// server and give its path (default /test.php). The first line marks the page, the next three
// tell how PHP runs, then one name=value line each for the values the monitor stores.
header('Content-Type: text/plain');
echo "Discovering php\n";
echo "relation=", php_sapi_name(), "\n";
echo "version=", PHP_VERSION, "\n";
echo "os=", PHP_OS, "\n";
echo "memory=", memory_get_usage(), "\n";
echo "peakmemory=", memory_get_peak_usage(), "\n";
echo "extensions=", count(get_loaded_extensions()), "\n";
