#!/usr/bin/env bash
# Installs (if missing) and starts MariaDB, then creates the database and user that pl.properties names.
set -e
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping >/dev/null 2>&1; then
	service mariadb start >/dev/null || (mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld && (mysqld_safe >/dev/null 2>&1 &) )
	for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS hobolink CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'hobolink'@'localhost' IDENTIFIED BY 'hobolink';
GRANT ALL PRIVILEGES ON hobolink.* TO 'hobolink'@'localhost';
FLUSH PRIVILEGES;
SQL
