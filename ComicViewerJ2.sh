#!/bin/sh
# ComicViewerJ2 の起動: ./ComicViewerJ2.sh [-p 設定ディレクトリ] [フォルダ…]
# 作業ディレクトリに最大メモリー設定ファイル JAVA_MAX_MEM.TXT (MB) があれば、その値を最大ヒープにする
mem=""
if [ -f JAVA_MAX_MEM.TXT ]; then
	mem="-Xmx$(tr -d ' \r\n' < JAVA_MAX_MEM.TXT)m"
fi
exec mvn -q compile exec:exec -DjvmArgs="$mem" -Dargs="$*"
