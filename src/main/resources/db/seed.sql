-- Seed data of the platform (H2, MODE=Oracle). Runs at every start, after Hibernate's hbm2ddl=update has created the
-- mapped tables (RUNSCRIPT FROM 'classpath:db/seed.sql'). The statements insert the rows that are missing
-- (MERGE ... WHEN NOT MATCHED) and one sets the click-log mark FIELDS1 of the menus' URL resources where it is still
-- empty, so rows changed through the program keep their changes.
-- Tables used only by native SQL: none is needed to start and log in (etl_param_common of
-- MenuServiceImpl.findAsOfDate has no caller; <project user>.sys_sec_user is made by the project scripts).
-- Table and column names are those of the hbm.xml files. Ids are fixed literals; the uuid generators never give them.

-- Root organ
MERGE INTO SYS_SEC_ORGAN T
USING (VALUES ('ORG_ROOT', '001', '总部', 0, '001', '1', '1')) S(ORG_ID, ORG_CODE, ORG_NAME, ORG_LEVEL, ORG_SEQ, LEAF_FLAG, STATUS)
ON (T.ORG_ID = S.ORG_ID)
WHEN NOT MATCHED THEN INSERT (ORG_ID, ORG_CODE, ORG_NAME, ORG_LEVEL, ORG_SEQ, LEAF_FLAG, STATUS, CREATE_TIME, CREATE_USER)
VALUES (S.ORG_ID, S.ORG_CODE, S.ORG_NAME, S.ORG_LEVEL, S.ORG_SEQ, S.LEAF_FLAG, S.STATUS, LOCALTIMESTAMP, 'admin');

-- Administrator admin/admin: password = lower-case hex MD5; usable (USER_FLG 1), active (STATUS 1), not a first login
MERGE INTO SYS_SEC_USER T
USING (VALUES ('USER_ADMIN', 'admin', '21232f297a57a5a743894a0e4a801fc3', '系统管理员', 'ORG_ROOT')) S(USER_ID, USER_NAME, PASSWORD, REAL_NAME, ORG_ID)
ON (T.USER_ID = S.USER_ID)
WHEN NOT MATCHED THEN INSERT (USER_ID, USER_NAME, PASSWORD, REAL_NAME, ORG_ID, USER_FLG, STATUS, IS_LDAP, IS_FIRST_LOGIN,
	LOGIN_NUM, PWD_ERROR_NUM, PWD_MODIFY_TIME, CREATE_TIME, CREATE_USER)
VALUES (S.USER_ID, S.USER_NAME, S.PASSWORD, S.REAL_NAME, S.ORG_ID, '1', '1', '0', '0',
	0, 0, LOCALTIMESTAMP, LOCALTIMESTAMP, 'admin');

-- Administrator role: ADM_FLG 0 = system administrator; ROLE_sysadmin is also the default of sysconfig roleFtpAdmin
MERGE INTO SYS_SEC_ROLE T
USING (VALUES ('ROLE_SYSADMIN', 'ROLE_sysadmin', '系统管理员', '系统管理员角色', '0', '1')) S(ROLE_ID, ROLE_CODE, ROLE_NAME, ROLE_DESC, ADM_FLG, STATUS)
ON (T.ROLE_ID = S.ROLE_ID)
WHEN NOT MATCHED THEN INSERT (ROLE_ID, ROLE_CODE, ROLE_NAME, ROLE_DESC, ADM_FLG, STATUS, CREATE_TIME, CREATE_USER)
VALUES (S.ROLE_ID, S.ROLE_CODE, S.ROLE_NAME, S.ROLE_DESC, S.ADM_FLG, S.STATUS, LOCALTIMESTAMP, 'admin');

MERGE INTO SYS_SEC_USER_ROLE T
USING (VALUES ('USER_ADMIN', 'ROLE_SYSADMIN')) S(USER_ID, ROLE_ID)
ON (T.USER_ID = S.USER_ID AND T.ROLE_ID = S.ROLE_ID)
WHEN NOT MATCHED THEN INSERT (USER_ID, ROLE_ID) VALUES (S.USER_ID, S.ROLE_ID);

-- Every admin role manages itself, as RoleServiceImpl.saveRoleAndToCurrentAdminRole records for a new admin role
MERGE INTO SYS_SEC_ROLE_RELATION T
USING (VALUES ('ROLE_SYSADMIN', 'ROLE_SYSADMIN')) S(ROLE_ID, MANAGED_ROLE_ID)
ON (T.ROLE_ID = S.ROLE_ID AND T.MANAGED_ROLE_ID = S.MANAGED_ROLE_ID)
WHEN NOT MATCHED THEN INSERT (ROLE_ID, MANAGED_ROLE_ID) VALUES (S.ROLE_ID, S.MANAGED_ROLE_ID);

-- Menus (MENU_TYPE 0 = operations platform). The root has no parent and is not shown; the main frame lists the
-- menus under it. MENU_URL is a servlet path, as the root URL resource of the menu carries it (RES_PATH = MENU_URL).
MERGE INTO SYS_SEC_MENU T
USING (VALUES
	('MENU_ROOT', NULL, 'ROOT', '系统菜单', NULL, 0, 1, '0'),
	('MENU_SEC', 'MENU_ROOT', 'SEC', '安全管理', NULL, 1, 1, '0'),
	('MENU_USER', 'MENU_SEC', 'SEC_USER', '用户管理', '/user_execute.action', 2, 1, '1'),
	('MENU_ROLE', 'MENU_SEC', 'SEC_ROLE', '角色管理', '/role_list.action', 2, 2, '1'),
	('MENU_ORGAN', 'MENU_SEC', 'SEC_ORGAN', '机构管理', '/organ_execute.action', 2, 3, '1'),
	('MENU_MENU', 'MENU_SEC', 'SEC_MENU', '菜单管理', '/menu_execute.action', 2, 4, '1'),
	('MENU_RESOURCE', 'MENU_SEC', 'SEC_RESOURCE', '资源管理', '/resource_execute.action', 2, 5, '1'),
	('MENU_SYS', 'MENU_ROOT', 'SYS', '系统管理', NULL, 1, 2, '0'),
	('MENU_PARAM', 'MENU_SYS', 'SYS_PARAM', '参数配置', '/paramConfig_execute.action', 2, 1, '1'),
	('MENU_NOTICE', 'MENU_SYS', 'SYS_NOTICE', '通知公告', '/notice_execute.action', 2, 2, '1'),
	('MENU_MESSAGE', 'MENU_SYS', 'SYS_MESSAGE', '消息管理', '/message_execute.action', 2, 3, '1'),
	('MENU_PORTAL', 'MENU_SYS', 'SYS_PORTAL', '门户管理', '/portal_toConsole.action', 2, 4, '1'),
	('MENU_SHORTCUT', 'MENU_SYS', 'SYS_SHORTCUT', '快捷图标', '/shortcutIcon_execute.action', 2, 5, '1'),
	('MENU_LOG', 'MENU_SYS', 'SYS_LOG', '操作日志', '/operationLog_execute.action', 2, 6, '1'),
	('MENU_PROJECT', 'MENU_SYS', 'SYS_PROJECT', '工程管理', '/project_execute.action', 2, 7, '1'),
	('MENU_DICT', 'MENU_SYS', 'SYS_DICT', '数据字典', '/dictDef_execute.action', 2, 8, '1'),
	('MENU_META', 'MENU_ROOT', 'META', '元数据', NULL, 1, 3, '0'),
	('MENU_META_MODEL', 'MENU_META', 'META_MODEL', '元数据模型', '/metaModel_list.action', 2, 1, '1'),
	('MENU_META_DB', 'MENU_META', 'META_MODEL_DB', '元数据模型(数据库)', '/metaModelDB_list.action', 2, 2, '1'),
	('MENU_META_XML', 'MENU_META', 'META_MODEL_XML', '元数据模型(XML)', '/consoleMetaModelXml_list.action', 2, 3, '1'),
	('MENU_QUERY_XML', 'MENU_META', 'META_QUERY_XML', '查询交易(XML)', '/queryTransFromXml_list.action', 2, 4, '1'),
	('MENU_QUERY_HBN', 'MENU_META', 'META_QUERY_HBN', '查询交易(数据库)', '/queryTransHbn_list.action', 2, 5, '1'),
	('MENU_TABLE_IMPORT', 'MENU_META', 'META_TABLE_IMPORT', '数据库表导入', '/userTablePreview_listAllUserXml.action', 2, 6, '1'),
	('MENU_BIZ', 'MENU_ROOT', 'BIZ', '业务功能', NULL, 1, 4, '0'),
	('MENU_ONLINE', 'MENU_SEC', 'SEC_ONLINE', '在线用户', '/onLineUser_execute.action', 2, 6, '1'),
	('MENU_TAGLIB', 'MENU_SYS', 'SYS_TAGLIB', '标签示例', '/tagExample.jsp', 2, 9, '1'),
	('MENU_PORTAL_ADMIN', 'MENU_SYS', 'SYS_PORTAL_ADMIN', '门户维护', '/portal_execute.action', 2, 9, '1'),
	('MENU_META_ROWS_XML', 'MENU_META', 'META_ROWS_XML', '模型数据(XML)', '/metaModelXml_toQuery.action', 2, 7, '1'),
	('MENU_META_ROWS_CRUD', 'MENU_META', 'META_ROWS_CRUD', '模型数据(XML服务)', '/metaModelCrud_toQuery.action', 2, 8, '1'),
	('MENU_META_ROWS_HBN', 'MENU_META', 'META_ROWS_HBN', '模型数据(数据库)', '/metadataHbn_toQuery.action', 2, 9, '1'),
	('MENU_REPORT', 'MENU_BIZ', 'BIZ_REPORT', '报表', '/runqianReport_toReport.action?report=demo.raq', 2, 1, '1')
) S(MENU_ID, PARENT_MENU_ID, MENU_CODE, MENU_NAME, MENU_URL, MENU_LEVEL, DISPLAY_ORDER, LEAF_FLG)
ON (T.MENU_ID = S.MENU_ID)
WHEN NOT MATCHED THEN INSERT (MENU_ID, PARENT_MENU_ID, MENU_CODE, MENU_NAME, MENU_URL, MENU_TYPE, MENU_LEVEL,
	DISPLAY_ORDER, LEAF_FLG, OPEN_FLG, FUNCDESC, STATUS)
VALUES (S.MENU_ID, S.PARENT_MENU_ID, S.MENU_CODE, S.MENU_NAME, S.MENU_URL, '0', S.MENU_LEVEL,
	S.DISPLAY_ORDER, S.LEAF_FLG, CASE WHEN S.LEAF_FLG = '1' THEN '0' ELSE '1' END, S.MENU_NAME, '1');

-- The administrator role holds every seeded menu (ids MENU_*) and URL resource (ids RES_*)
MERGE INTO SYS_SEC_ROLE_MENU T
USING (SELECT 'ROLE_SYSADMIN' ROLE_ID, M.MENU_ID FROM SYS_SEC_MENU M WHERE M.MENU_ID LIKE 'MENU!_%' ESCAPE '!') S
ON (T.ROLE_ID = S.ROLE_ID AND T.MENU_ID = S.MENU_ID)
WHEN NOT MATCHED THEN INSERT (ROLE_ID, MENU_ID) VALUES (S.ROLE_ID, S.MENU_ID);

-- URL resources: the root resource of each menu (PARENT_RES_ID null, RES_PATH = MENU_URL, TRANS_ID = MENU_CODE) and
-- as its child resources the Excel operations of the user and organ pages and the grid feeds the list pages call. RoleServiceImpl.findResources maps
-- RES_PATH + "*" to the codes of the roles holding the resource.
MERGE INTO SYS_SEC_RESOURCE T
USING (VALUES
	('RES_USER', '用户管理', '/user_execute.action', 'MENU_USER', NULL, 'SEC_USER'),
	('RES_USER_EXPORT', '用户导出', '/userMgrExcel_exportUserExcel.action', 'MENU_USER', 'RES_USER', 'SEC_USER'),
	('RES_USER_IMPORT', '用户导入', '/userMgrExcel_importUserExcel.action', 'MENU_USER', 'RES_USER', 'SEC_USER'),
	('RES_USER_GRANT_EXPORT', '用户授权导出', '/userMgrExcel_exportExcel.action', 'MENU_USER', 'RES_USER', 'SEC_USER'),
	('RES_USER_GRANT_IMPORT', '用户授权导入', '/userMgrExcel_importExcel.action', 'MENU_USER', 'RES_USER', 'SEC_USER'),
	('RES_ROLE', '角色管理', '/role_list.action', 'MENU_ROLE', NULL, 'SEC_ROLE'),
	('RES_ORGAN', '机构管理', '/organ_execute.action', 'MENU_ORGAN', NULL, 'SEC_ORGAN'),
	('RES_ORGAN_EXPORT', '机构导出', '/organMgrExcel_exportOrganExcel.action', 'MENU_ORGAN', 'RES_ORGAN', 'SEC_ORGAN'),
	('RES_ORGAN_IMPORT', '机构导入', '/organMgrExcel_importOrganExcel.action', 'MENU_ORGAN', 'RES_ORGAN', 'SEC_ORGAN'),
	('RES_MENU', '菜单管理', '/menu_execute.action', 'MENU_MENU', NULL, 'SEC_MENU'),
	('RES_RESOURCE', '资源管理', '/resource_execute.action', 'MENU_RESOURCE', NULL, 'SEC_RESOURCE'),
	('RES_PARAM', '参数配置', '/paramConfig_execute.action', 'MENU_PARAM', NULL, 'SYS_PARAM'),
	('RES_NOTICE', '通知公告', '/notice_execute.action', 'MENU_NOTICE', NULL, 'SYS_NOTICE'),
	('RES_MESSAGE', '消息管理', '/message_execute.action', 'MENU_MESSAGE', NULL, 'SYS_MESSAGE'),
	('RES_PORTAL', '门户管理', '/portal_toConsole.action', 'MENU_PORTAL', NULL, 'SYS_PORTAL'),
	('RES_SHORTCUT', '快捷图标', '/shortcutIcon_execute.action', 'MENU_SHORTCUT', NULL, 'SYS_SHORTCUT'),
	('RES_LOG', '操作日志', '/operationLog_execute.action', 'MENU_LOG', NULL, 'SYS_LOG'),
	('RES_PROJECT', '工程管理', '/project_execute.action', 'MENU_PROJECT', NULL, 'SYS_PROJECT'),
	('RES_DICT', '数据字典', '/dictDef_execute.action', 'MENU_DICT', NULL, 'SYS_DICT'),
	('RES_META_MODEL', '元数据模型', '/metaModel_list.action', 'MENU_META_MODEL', NULL, 'META_MODEL'),
	('RES_META_DB', '元数据模型(数据库)', '/metaModelDB_list.action', 'MENU_META_DB', NULL, 'META_MODEL_DB'),
	('RES_META_XML', '元数据模型(XML)', '/consoleMetaModelXml_list.action', 'MENU_META_XML', NULL, 'META_MODEL_XML'),
	('RES_QUERY_XML', '查询交易(XML)', '/queryTransFromXml_list.action', 'MENU_QUERY_XML', NULL, 'META_QUERY_XML'),
	('RES_QUERY_HBN', '查询交易(数据库)', '/queryTransHbn_list.action', 'MENU_QUERY_HBN', NULL, 'META_QUERY_HBN'),
	('RES_TABLE_IMPORT', '数据库表导入', '/userTablePreview_listAllUserXml.action', 'MENU_TABLE_IMPORT', NULL, 'META_TABLE_IMPORT'),
	('RES_USER_LIST', '用户列表', '/user_findAllUsers.action', 'MENU_USER', 'RES_USER', 'SEC_USER'),
	('RES_ONLINE', '在线用户', '/onLineUser_execute.action', 'MENU_ONLINE', NULL, 'SEC_ONLINE'),
	('RES_ONLINE_LIST', '在线用户列表', '/onLineUser_list.action', 'MENU_ONLINE', 'RES_ONLINE', 'SEC_ONLINE'),
	('RES_ONLINE_KICK', '强制签退', '/onLineUser_kickOnLineUser.action', 'MENU_ONLINE', 'RES_ONLINE', 'SEC_ONLINE'),
	('RES_ORGAN_LIST', '机构列表', '/organ_asyFindOrgans.action', 'MENU_ORGAN', 'RES_ORGAN', 'SEC_ORGAN'),
	('RES_MENU_LIST', '菜单树', '/menu_findAllMenus.action', 'MENU_MENU', 'RES_MENU', 'SEC_MENU'),
	('RES_RESOURCE_LIST', '资源列表', '/resource_listByMenu.action', 'MENU_RESOURCE', 'RES_RESOURCE', 'SEC_RESOURCE'),
	('RES_TAGLIB', '标签示例', '/tagExample.jsp', 'MENU_TAGLIB', NULL, 'SYS_TAGLIB'),
	('RES_PORTAL_ADMIN', '门户维护', '/portal_execute.action', 'MENU_PORTAL_ADMIN', NULL, 'SYS_PORTAL_ADMIN'),
	('RES_META_ROWS_XML', '模型数据(XML)', '/metaModelXml_toQuery.action', 'MENU_META_ROWS_XML', NULL, 'META_ROWS_XML'),
	('RES_META_ROWS_CRUD', '模型数据(XML服务)', '/metaModelCrud_toQuery.action', 'MENU_META_ROWS_CRUD', NULL, 'META_ROWS_CRUD'),
	('RES_META_ROWS_HBN', '模型数据(数据库)', '/metadataHbn_toQuery.action', 'MENU_META_ROWS_HBN', NULL, 'META_ROWS_HBN'),
	('RES_REPORT', '报表', '/runqianReport_toReport.action', 'MENU_REPORT', NULL, 'BIZ_REPORT')
) S(RES_ID, RES_NAME, RES_PATH, MENU_ID, PARENT_RES_ID, TRANS_ID)
ON (T.RES_ID = S.RES_ID)
WHEN NOT MATCHED THEN INSERT (RES_ID, RES_NAME, RES_PATH, RES_TYPE, MENU_ID, PARENT_RES_ID, TRANS_ID)
VALUES (S.RES_ID, S.RES_NAME, S.RES_PATH, 'URL', S.MENU_ID, S.PARENT_RES_ID, S.TRANS_ID);

-- Page element roleDelBtn of the role page (RMPPageElementPermTag)
MERGE INTO SYS_SEC_RESOURCE T
USING (VALUES ('RES_ROLE_DEL', '角色删除按钮', 'roleDelBtn', 'pageElement', 'MENU_ROLE', 'RES_ROLE', 'SEC_ROLE', 'delete')
) S(RES_ID, RES_NAME, RES_PATH, RES_TYPE, MENU_ID, PARENT_RES_ID, TRANS_ID, PAGE_ELE_TYPE)
ON (T.RES_ID = S.RES_ID)
WHEN NOT MATCHED THEN INSERT (RES_ID, RES_NAME, RES_PATH, RES_TYPE, MENU_ID, PARENT_RES_ID, TRANS_ID, PAGE_ELE_TYPE)
VALUES (S.RES_ID, S.RES_NAME, S.RES_PATH, S.RES_TYPE, S.MENU_ID, S.PARENT_RES_ID, S.TRANS_ID, S.PAGE_ELE_TYPE);

-- The root URL resource of each menu is marked FIELDS1 = '1' (when it has no mark yet): IsLogin then logs a click on
-- the menu (MenuResUtil.getResourceLog)
MERGE INTO SYS_SEC_RESOURCE T
USING (SELECT R.RES_ID FROM SYS_SEC_RESOURCE R WHERE R.RES_ID LIKE 'RES!_%' ESCAPE '!' AND R.PARENT_RES_ID IS NULL) S
ON (T.RES_ID = S.RES_ID)
WHEN MATCHED AND T.FIELDS1 IS NULL THEN UPDATE SET FIELDS1 = '1';

MERGE INTO SYS_SEC_ROLE_RESOURCE T
USING (SELECT 'ROLE_SYSADMIN' ROLE_ID, R.RES_ID FROM SYS_SEC_RESOURCE R WHERE R.RES_ID LIKE 'RES!_%' ESCAPE '!') S
ON (T.ROLE_ID = S.ROLE_ID AND T.RES_ID = S.RES_ID)
WHEN NOT MATCHED THEN INSERT (ROLE_ID, RES_ID) VALUES (S.ROLE_ID, S.RES_ID);

-- System parameters (SysParamUtil.getSysParam): MenuAction.toIndex, ShortcutIconAction.loadUserShortcutIcon
MERGE INTO SYS_SEC_PARAM_CONFIG T
USING (VALUES
	('PARAM_MAX_TABS_NUM', 'maxTabsNum', '10'),
	('PARAM_SHORTCUT_TOTAL', 'userShortcutIconTotal', '8')
) S(UUID, PARAM_ID, PARAM_VALUE)
ON (T.PARAM_ID = S.PARAM_ID)
WHEN NOT MATCHED THEN INSERT (UUID, PARAM_ID, PARAM_VALUE, STATUS) VALUES (S.UUID, S.PARAM_ID, S.PARAM_VALUE, '1');

-- Dictionaries kept in the database (sys.boolean is in config/datadict.xml): attachment limits of
-- MessageAction.toForm, and the field settings of the metadata console (MetaModelField*Action, QueryTrans*Action)
MERGE INTO SYS_DICT_DEF T
USING (VALUES
	('DICT_ATTACH_SIZELIMIT', 'sys_attach_sizelimit', '附件大小限制'),
	('DICT_ATTACH_FILETYPE', 'sys_attach_filetype', '附件类型限制'),
	('DICT_META_REFTYPE', 'meta.refType', '字段关联类型'),
	('DICT_META_VIEWTYPE', 'meta.field.viewType', '字段显示类型'),
	('DICT_META_VALIDATOR', 'meta.field.validator', '字段校验'),
	('DICT_META_QUERYMODE', 'meta.field.queryMode', '查询方式')
) S(UUID, DICT_ID, DICT_NAME)
ON (T.UUID = S.UUID)
WHEN NOT MATCHED THEN INSERT (UUID, DICT_ID, DICT_NAME, SYS_FLAG) VALUES (S.UUID, S.DICT_ID, S.DICT_NAME, '1');

MERGE INTO SYS_DICT_ITEM T
USING (SELECT S.* FROM (VALUES
	('DICT_ATTACH_SIZELIMIT_1', 'DICT_ATTACH_SIZELIMIT', '1', '10MB', 1),
	('DICT_ATTACH_FILETYPE_1', 'DICT_ATTACH_FILETYPE', '1', '*.doc;*.docx;*.xls;*.xlsx;*.ppt;*.pdf;*.txt;*.jpg;*.png;*.zip;*.rar', 1),
	('DICT_META_REFTYPE_1', 'DICT_META_REFTYPE', '1', '数据字典', 1),
	('DICT_META_REFTYPE_2', 'DICT_META_REFTYPE', '2', '关联模型', 2),
	('DICT_META_VIEWTYPE_1', 'DICT_META_VIEWTYPE', 'text', '文本框', 1),
	('DICT_META_VIEWTYPE_2', 'DICT_META_VIEWTYPE', 'hidden', '隐藏域', 2),
	('DICT_META_VIEWTYPE_3', 'DICT_META_VIEWTYPE', 'select', '下拉框', 3),
	('DICT_META_VIEWTYPE_4', 'DICT_META_VIEWTYPE', 'date', '日期', 4),
	('DICT_META_VIEWTYPE_5', 'DICT_META_VIEWTYPE', 'datetime', '日期时间', 5),
	('DICT_META_VIEWTYPE_6', 'DICT_META_VIEWTYPE', 'textArea', '文本域', 6),
	('DICT_META_VIEWTYPE_7', 'DICT_META_VIEWTYPE', 'flag', '标志', 7),
	('DICT_META_VIEWTYPE_8', 'DICT_META_VIEWTYPE', 'comboTree', '下拉树', 8),
	('DICT_META_VIEWTYPE_9', 'DICT_META_VIEWTYPE', 'popTree', '弹出树', 9),
	('DICT_META_VIEWTYPE_10', 'DICT_META_VIEWTYPE', 'popLazyTree', '弹出树(逐级加载)', 10),
	('DICT_META_VIEWTYPE_11', 'DICT_META_VIEWTYPE', 'comboGrid', '下拉表格', 11),
	('DICT_META_VALIDATOR_1', 'DICT_META_VALIDATOR', 'curency', '金额', 1),
	('DICT_META_VALIDATOR_2', 'DICT_META_VALIDATOR', 'date', '日期', 2),
	('DICT_META_QUERYMODE_1', 'DICT_META_QUERYMODE', 'EXACT', '精确', 1),
	('DICT_META_QUERYMODE_2', 'DICT_META_QUERYMODE', 'ANYWHERE', '模糊', 2),
	('DICT_META_QUERYMODE_3', 'DICT_META_QUERYMODE', 'START', '开头匹配', 3),
	('DICT_META_QUERYMODE_4', 'DICT_META_QUERYMODE', 'END', '结尾匹配', 4),
	('DICT_META_QUERYMODE_5', 'DICT_META_QUERYMODE', 'BETWEEN', '区间', 5)
) S(UUID, DICT_DEF_UUID, DICT_KEY, DICT_VALUE, SORT_NO) WHERE EXISTS (SELECT 1 FROM SYS_DICT_DEF D WHERE D.UUID = S.DICT_DEF_UUID)) S
ON (T.UUID = S.UUID)
WHEN NOT MATCHED THEN INSERT (UUID, DICT_DEF_UUID, DICT_KEY, DICT_VALUE, STATUS, SORT_NO, SYS_FLAG)
VALUES (S.UUID, S.DICT_DEF_UUID, S.DICT_KEY, S.DICT_VALUE, 1, S.SORT_NO, '1');
