/*	fname	fldid            */
/*	-----	-----            */
#define	TRADE_EPARCHY_CODE	((FLDID32)167782161)	/* number: 10001	 type: string */
#define	ROUTE_EPARCHY_CODE	((FLDID32)167782162)	/* number: 10002	 type: string */
#define	TRADE_STAFF_ID	((FLDID32)167782163)	/* number: 10003	 type: string */
#define	SERIAL_NUMBER	((FLDID32)167782164)	/* number: 10004	 type: string */
#define	X_TAG	((FLDID32)167782165)	/* number: 10005	 type: string */
#define	X_RESULTCODE	((FLDID32)33564438)	/* number: 10006	 type: long */
#define	X_RESULTINFO	((FLDID32)167782167)	/* number: 10007	 type: string */
#define	X_RECORDNUM	((FLDID32)33564440)	/* number: 10008	 type: long */
#define	PRIORITY	((FLDID32)10009)	/* number: 10009	 type: short */
#define	DISCOUNT	((FLDID32)100673306)	/* number: 10010	 type: float */
#define	FEE	((FLDID32)134227739)	/* number: 10011	 type: double */
