-- Workflow engine schema for Apache Derby (dbtype=derby), with a small organisation and one
-- published example flow.
--
-- Create a database from it with Derby's ij, for example:
--   java -Dij.database='jdbc:derby:echaindb;create=true' -cp derby.jar:derbyshared.jar:derbytools.jar \
--        org.apache.derby.tools.ij src/main/resources/echain-derby.sql
--
-- Times are written by DatetimeUtils as "yyyy-MM-dd HH:mm:ss" strings, dates of wf_freedate as
-- "yyyyMMdd"; instance, node, action and comment keys are UNID strings. User lists are ";"
-- separated ids. Every statement ends with ";" at the end of a line.

-- ===================================================================== running instances
CREATE TABLE wf_instance_whole_property (
	InstanceID              VARCHAR(100) NOT NULL,
	bizseqno                VARCHAR(200),
	custID                  VARCHAR(100),
	custName                VARCHAR(200),
	IsWFSet                 VARCHAR(10),
	clientsign              VARCHAR(100),
	WFStatus                VARCHAR(10),
	BXStatus                VARCHAR(10),
	WFID                    VARCHAR(100),
	WFName                  VARCHAR(200),
	WFSign                  VARCHAR(100),
	WFJobName               VARCHAR(500),
	WFStartTime             VARCHAR(30),
	WFPlanEndTime           VARCHAR(30),
	WFAppName               VARCHAR(200),
	WFAppID                 VARCHAR(100),
	WFMainFormID            VARCHAR(100),
	WFAdmin                 VARCHAR(4000),
	WFReaders               VARCHAR(4000),
	WFAgent                 VARCHAR(10),
	WFChange                VARCHAR(10),
	WFAgain                 VARCHAR(10),
	WFRecall                VARCHAR(10),
	WFReturnBack            VARCHAR(10),
	WFHangup                VARCHAR(10),
	WFWake                  VARCHAR(10),
	WFJump                  VARCHAR(10),
	WFUrge                  VARCHAR(10),
	bDraft                  VARCHAR(10),
	author                  VARCHAR(100),
	SPStatus                VARCHAR(100),
	AppSign                 VARCHAR(100),
	FlowTrace               VARCHAR(32672),
	orgid                   VARCHAR(100),
	depid                   VARCHAR(100),
	formdata                VARCHAR(32672),
	exv10                   VARCHAR(10),
	exv19                   VARCHAR(19),
	exv32                   VARCHAR(32),
	exv50                   VARCHAR(50),
	exv100                  VARCHAR(100),
	sysid                   VARCHAR(100),
	wfUrl                   VARCHAR(500),
	PRIMARY KEY (InstanceID)
);

CREATE TABLE wf_instance_node_property (
	InstanceID              VARCHAR(100) NOT NULL,
	PreNodeID               VARCHAR(100),
	PreNodeName             VARCHAR(200),
	NodeID                  VARCHAR(100),
	NodeName                VARCHAR(200),
	NodeSign                VARCHAR(100),
	NodeNumber              VARCHAR(10),
	NodeStatus              VARCHAR(10),
	NodeStartTime           VARCHAR(30),
	NodeAcceptTime          VARCHAR(30),
	NodePlanEndTime         VARCHAR(30),
	NodeActionList          VARCHAR(1000),
	NodeRequest             VARCHAR(1000),
	NodeUserModifyType      VARCHAR(10),
	NodeTransactType        VARCHAR(10),
	NodeRecallSet           VARCHAR(10),
	NodeChangeSet           VARCHAR(10),
	NodeReturnBackSet       VARCHAR(10),
	NodeUrgeSet             VARCHAR(10),
	NodeAnnounceSet         VARCHAR(10),
	NodeUseSubWF            VARCHAR(10),
	WFNodeFormID            VARCHAR(100),
	WFNodeFormFlow          VARCHAR(100),
	CurrentNodeUsers        VARCHAR(4000),
	CurrentNodeUser         VARCHAR(4000),
	CurrentNodeProcessors   VARCHAR(4000),
	originalusers           VARCHAR(4000),
	PreProcessorList        VARCHAR(4000),
	AllProcessor            VARCHAR(4000),
	AllReadersList          VARCHAR(4000),
	AnnounceUser            VARCHAR(4000),
	IsLastUser              VARCHAR(10),
	IsProcessed             VARCHAR(10),
	IsNextNodeModi          VARCHAR(10),
	NextNodeID              VARCHAR(1000),
	NextNodeName            VARCHAR(1000),
	NextNodeUser            VARCHAR(4000),
	EntrustModel            VARCHAR(10),
	BXFlow                  VARCHAR(1000),
	BXBrotherStatus         VARCHAR(10),
	nodeorgid               VARCHAR(100),
	errtxt                  VARCHAR(4000),
	nodeUrl                 VARCHAR(500)
);

-- saved node state of an instance while it runs a sub flow, one row per level
CREATE TABLE wf_instance_status (
	InstanceID              VARCHAR(100) NOT NULL,
	SubLevel                VARCHAR(10),
	PreNodeID               VARCHAR(100),
	PreNodeName             VARCHAR(200),
	NodeID                  VARCHAR(100),
	NodeName                VARCHAR(200),
	NodeSign                VARCHAR(100),
	NodeNumber              VARCHAR(10),
	NodeStartTime           VARCHAR(30),
	NodeAcceptTime          VARCHAR(30),
	NodePlanEndTime         VARCHAR(30),
	NodeActionList          VARCHAR(1000),
	NodeRequest             VARCHAR(1000),
	NodeUserModifyType      VARCHAR(10),
	NodeRecallSet           VARCHAR(10),
	NodeChangeSet           VARCHAR(10),
	NodeReturnBackSet       VARCHAR(10),
	NodeUrgeSet             VARCHAR(10),
	NodeAnnounceSet         VARCHAR(10),
	WFNodeFormID            VARCHAR(100),
	WFNodeFormFlow          VARCHAR(100),
	CurrentNodeUsers        VARCHAR(4000),
	CurrentNodeUser         VARCHAR(4000),
	CurrentNodeProcessors   VARCHAR(4000),
	PreProcessorList        VARCHAR(4000),
	IsLastUser              VARCHAR(10)
);

-- ended instances
CREATE TABLE wf_instance_end (
	InstanceID              VARCHAR(100) NOT NULL,
	bizseqno                VARCHAR(200),
	custID                  VARCHAR(100),
	custName                VARCHAR(200),
	IsWFSet                 VARCHAR(10),
	clientsign              VARCHAR(100),
	WFID                    VARCHAR(100),
	WFName                  VARCHAR(200),
	WFSign                  VARCHAR(100),
	WFJobName               VARCHAR(500),
	WFStartTime             VARCHAR(30),
	WFEndTime               VARCHAR(30),
	WFPlanEndTime           VARCHAR(30),
	WFAppID                 VARCHAR(100),
	WFAppName               VARCHAR(200),
	FormID                  VARCHAR(100),
	FormFlow                VARCHAR(100),
	WFAdmin                 VARCHAR(4000),
	WFReaders               VARCHAR(4000),
	AllReadersList          VARCHAR(4000),
	author                  VARCHAR(100),
	lastuser                VARCHAR(100),
	AppSign                 VARCHAR(100),
	SPStatus                VARCHAR(100),
	FlowTrace               VARCHAR(32672),
	CostTimes               INTEGER,
	orgid                   VARCHAR(100),
	formdata                VARCHAR(32672),
	exv10                   VARCHAR(10),
	exv19                   VARCHAR(19),
	exv32                   VARCHAR(32),
	exv50                   VARCHAR(50),
	exv100                  VARCHAR(100),
	sysid                   VARCHAR(100),
	wfUrl                   VARCHAR(500)
);

-- ===================================================================== track (history)
CREATE TABLE wf_main_record (
	InstanceID              VARCHAR(100) NOT NULL,
	bizseqno                VARCHAR(200),
	custID                  VARCHAR(100),
	custName                VARCHAR(200),
	WFStartTime             VARCHAR(30),
	WFEndTime               VARCHAR(30),
	WFPlanEndTime           VARCHAR(30),
	WFStatus                VARCHAR(10),
	WFType                  VARCHAR(10),
	WFID                    VARCHAR(100),
	WFName                  VARCHAR(200),
	WFSign                  VARCHAR(100),
	AppID                   VARCHAR(100),
	AppName                 VARCHAR(200),
	WFAdmin                 VARCHAR(4000),
	WFReaders               VARCHAR(4000),
	WFAgent                 VARCHAR(10),
	WFChange                VARCHAR(10),
	WFAgain                 VARCHAR(10),
	WFRecall                VARCHAR(10),
	WFReturnBack            VARCHAR(10),
	WFHangup                VARCHAR(10),
	WFWake                  VARCHAR(10),
	WFJump                  VARCHAR(10),
	WFNotificationTime      VARCHAR(30),
	WFTimelimitRepeat       VARCHAR(50),
	WFTimelimitRepeatTimes  VARCHAR(10),
	overduetreat            VARCHAR(10),
	CostTimes               INTEGER,
	orgid                   VARCHAR(100),
	depid                   VARCHAR(100),
	sysid                   VARCHAR(100)
);

CREATE TABLE wf_main_recordEND (
	InstanceID              VARCHAR(100) NOT NULL,
	bizseqno                VARCHAR(200),
	custID                  VARCHAR(100),
	custName                VARCHAR(200),
	WFStartTime             VARCHAR(30),
	WFEndTime               VARCHAR(30),
	WFPlanEndTime           VARCHAR(30),
	WFStatus                VARCHAR(10),
	WFType                  VARCHAR(10),
	WFID                    VARCHAR(100),
	WFName                  VARCHAR(200),
	WFSign                  VARCHAR(100),
	AppID                   VARCHAR(100),
	AppName                 VARCHAR(200),
	WFAdmin                 VARCHAR(4000),
	WFReaders               VARCHAR(4000),
	WFAgent                 VARCHAR(10),
	WFChange                VARCHAR(10),
	WFAgain                 VARCHAR(10),
	WFRecall                VARCHAR(10),
	WFReturnBack            VARCHAR(10),
	WFHangup                VARCHAR(10),
	WFWake                  VARCHAR(10),
	WFJump                  VARCHAR(10),
	WFNotificationTime      VARCHAR(30),
	WFTimelimitRepeat       VARCHAR(50),
	WFTimelimitRepeatTimes  VARCHAR(10),
	overduetreat            VARCHAR(10),
	CostTimes               INTEGER,
	orgid                   VARCHAR(100),
	depid                   VARCHAR(100),
	sysid                   VARCHAR(100)
);

CREATE TABLE wf_node_record (
	InstanceID              VARCHAR(100) NOT NULL,
	WFID                    VARCHAR(100),
	WFName                  VARCHAR(200),
	NodeID                  VARCHAR(100),
	NodeName                VARCHAR(200),
	PrevNodeName            VARCHAR(200),
	NodeNumber              VARCHAR(10),
	NodeStartTime           VARCHAR(30),
	NodeEndTime             VARCHAR(30),
	NodeAcceptTime          VARCHAR(30),
	NodeStatus              VARCHAR(10),
	NodePlanEndTime         VARCHAR(30),
	CountTime               VARCHAR(30),
	CostTimes               INTEGER,
	CurrentNodeUsers        VARCHAR(4000),
	CurrentNodeUser         VARCHAR(4000),
	CurrentNodeProcessors   VARCHAR(4000),
	originalusers           VARCHAR(4000),
	PreProcessorList        VARCHAR(4000),
	NodeMulteit             VARCHAR(10),
	NodeUserModifyType      VARCHAR(10),
	NodeWeigh               VARCHAR(20),
	NodeTimelimitNotification VARCHAR(10),
	NodeTimelimitRepeat     VARCHAR(50),
	NodeDurationRepeatTimes VARCHAR(10),
	NodeNotificationTime    VARCHAR(30),
	NodePrevNotificationTime VARCHAR(30),
	NodeNextNotificationTime VARCHAR(30),
	roleid                  VARCHAR(100),
	orgid                   VARCHAR(100)
);

CREATE TABLE wf_node_recordEND (
	InstanceID              VARCHAR(100) NOT NULL,
	WFID                    VARCHAR(100),
	WFName                  VARCHAR(200),
	NodeID                  VARCHAR(100),
	NodeName                VARCHAR(200),
	PrevNodeName            VARCHAR(200),
	NodeNumber              VARCHAR(10),
	NodeStartTime           VARCHAR(30),
	NodeEndTime             VARCHAR(30),
	NodeAcceptTime          VARCHAR(30),
	NodeStatus              VARCHAR(10),
	NodePlanEndTime         VARCHAR(30),
	CountTime               VARCHAR(30),
	CostTimes               INTEGER,
	CurrentNodeUsers        VARCHAR(4000),
	CurrentNodeUser         VARCHAR(4000),
	CurrentNodeProcessors   VARCHAR(4000),
	originalusers           VARCHAR(4000),
	PreProcessorList        VARCHAR(4000),
	NodeMulteit             VARCHAR(10),
	NodeUserModifyType      VARCHAR(10),
	NodeWeigh               VARCHAR(20),
	NodeTimelimitNotification VARCHAR(10),
	NodeTimelimitRepeat     VARCHAR(50),
	NodeDurationRepeatTimes VARCHAR(10),
	NodeNotificationTime    VARCHAR(30),
	NodePrevNotificationTime VARCHAR(30),
	NodeNextNotificationTime VARCHAR(30),
	roleid                  VARCHAR(100),
	orgid                   VARCHAR(100)
);

CREATE TABLE wf_node_action_record (
	NodeActionID            VARCHAR(100) NOT NULL,
	InstanceID              VARCHAR(100),
	NodeID                  VARCHAR(100),
	NodeName                VARCHAR(200),
	TransActor              VARCHAR(100),
	ActTime                 VARCHAR(30),
	ActionName              VARCHAR(1000),
	SendTo                  VARCHAR(4000),
	RouteID                 VARCHAR(100),
	RouteName               VARCHAR(200),
	NextNodeID              VARCHAR(1000),
	NextNodeName            VARCHAR(1000),
	roleid                  VARCHAR(100),
	orgid                   VARCHAR(100)
);

CREATE TABLE wf_node_action_recordEND (
	NodeActionID            VARCHAR(100) NOT NULL,
	InstanceID              VARCHAR(100),
	NodeID                  VARCHAR(100),
	NodeName                VARCHAR(200),
	TransActor              VARCHAR(100),
	ActTime                 VARCHAR(30),
	ActionName              VARCHAR(1000),
	SendTo                  VARCHAR(4000),
	RouteID                 VARCHAR(100),
	RouteName               VARCHAR(200),
	NextNodeID              VARCHAR(1000),
	NextNodeName            VARCHAR(1000),
	roleid                  VARCHAR(100),
	orgid                   VARCHAR(100)
);

-- the agent (vicar) that handled a node in place of its original user
CREATE TABLE wf_agent_log (
	InstanceID              VARCHAR(100) NOT NULL,
	WFID                    VARCHAR(100),
	WFSign                  VARCHAR(100),
	NodeID                  VARCHAR(100),
	NodeStartTime           VARCHAR(30),
	originaluser            VARCHAR(100),
	replacer                VARCHAR(100)
);

-- ===================================================================== comments
CREATE TABLE wf_comment (
	commentID               VARCHAR(100) NOT NULL,
	InstanceID              VARCHAR(100),
	NodeID                  VARCHAR(100),
	NodeName                VARCHAR(200),
	userID                  VARCHAR(100),
	userName                VARCHAR(200),
	appendRole              VARCHAR(200),
	commentTime             VARCHAR(30),
	commentType             VARCHAR(10),
	commentLevel            INTEGER,
	commentSign             VARCHAR(4000),
	commentContent          VARCHAR(32672),
	commentReaders          VARCHAR(4000),
	orgid                   VARCHAR(100)
);

CREATE TABLE wf_commentEND (
	commentID               VARCHAR(100) NOT NULL,
	InstanceID              VARCHAR(100),
	NodeID                  VARCHAR(100),
	NodeName                VARCHAR(200),
	userID                  VARCHAR(100),
	userName                VARCHAR(200),
	appendRole              VARCHAR(200),
	commentTime             VARCHAR(30),
	commentType             VARCHAR(10),
	commentLevel            INTEGER,
	commentSign             VARCHAR(4000),
	commentContent          VARCHAR(32672),
	commentReaders          VARCHAR(4000),
	orgid                   VARCHAR(100)
);

-- comments with replies (superCommid) and spare columns va..vz; the END table is filled by
-- "insert into wf_comment_extEND select * from wf_comment_ext", so both keep the same columns
CREATE TABLE wf_comment_ext (
	commentID               VARCHAR(100) NOT NULL,
	InstanceID              VARCHAR(100),
	NodeID                  VARCHAR(100),
	NodeName                VARCHAR(200),
	userID                  VARCHAR(100),
	userName                VARCHAR(200),
	commentTime             VARCHAR(30),
	appendRole              VARCHAR(200),
	commentLevel            INTEGER,
	orgid                   VARCHAR(100),
	superCommid             VARCHAR(100),
	bizseqno                VARCHAR(200),
	commentSign             VARCHAR(4000),
	commentContent          VARCHAR(32672),
	commentType             VARCHAR(10),
	commentReaders          VARCHAR(4000),
	va VARCHAR(500), vb VARCHAR(500), vc VARCHAR(500), vd VARCHAR(500), ve VARCHAR(500),
	vf VARCHAR(500), vg VARCHAR(500), vh VARCHAR(500), vi VARCHAR(500), vj VARCHAR(500),
	vk VARCHAR(500), vl VARCHAR(500), vm VARCHAR(500), vn VARCHAR(500), vo VARCHAR(500),
	vp VARCHAR(500), vq VARCHAR(500), vr VARCHAR(500), vs VARCHAR(500), vt VARCHAR(500),
	vu VARCHAR(500), vv VARCHAR(500), vw VARCHAR(500), vx VARCHAR(500), vy VARCHAR(500),
	vz VARCHAR(500)
);

CREATE TABLE wf_comment_extEND (
	commentID               VARCHAR(100) NOT NULL,
	InstanceID              VARCHAR(100),
	NodeID                  VARCHAR(100),
	NodeName                VARCHAR(200),
	userID                  VARCHAR(100),
	userName                VARCHAR(200),
	commentTime             VARCHAR(30),
	appendRole              VARCHAR(200),
	commentLevel            INTEGER,
	orgid                   VARCHAR(100),
	superCommid             VARCHAR(100),
	bizseqno                VARCHAR(200),
	commentSign             VARCHAR(4000),
	commentContent          VARCHAR(32672),
	commentType             VARCHAR(10),
	commentReaders          VARCHAR(4000),
	va VARCHAR(500), vb VARCHAR(500), vc VARCHAR(500), vd VARCHAR(500), ve VARCHAR(500),
	vf VARCHAR(500), vg VARCHAR(500), vh VARCHAR(500), vi VARCHAR(500), vj VARCHAR(500),
	vk VARCHAR(500), vl VARCHAR(500), vm VARCHAR(500), vn VARCHAR(500), vo VARCHAR(500),
	vp VARCHAR(500), vq VARCHAR(500), vr VARCHAR(500), vs VARCHAR(500), vt VARCHAR(500),
	vu VARCHAR(500), vv VARCHAR(500), vw VARCHAR(500), vx VARCHAR(500), vy VARCHAR(500),
	vz VARCHAR(500)
);

-- ===================================================================== joint approval (gather)
CREATE TABLE wf_instance_gather_property (
	InstanceID              VARCHAR(100) NOT NULL,
	BeforeInstanceID        VARCHAR(100),
	MainInstanceID          VARCHAR(100),
	BizSeqNo                VARCHAR(200),
	MainNodeID              VARCHAR(100),
	MainNodeName            VARCHAR(200),
	MainJobName             VARCHAR(500),
	GatherStartUserID       VARCHAR(100),
	GatherStartUserName     VARCHAR(200),
	GatherEndUserID         VARCHAR(100),
	GatherEndUserName       VARCHAR(200),
	GatherTitle             VARCHAR(500),
	GatherDesc              VARCHAR(4000),
	CurrentGatherUserList   VARCHAR(4000),
	AllProcessor            VARCHAR(4000),
	AllProcessorName        VARCHAR(4000),
	CurrentGatherProcessors VARCHAR(4000),
	GatherStartTime         VARCHAR(30)
);

CREATE TABLE wf_gather_recordend (
	InstanceID              VARCHAR(100) NOT NULL,
	BeforeInstanceID        VARCHAR(100),
	MainInstanceID          VARCHAR(100),
	BizSeqNo                VARCHAR(200),
	MainNodeID              VARCHAR(100),
	MainNodeName            VARCHAR(200),
	MainJobName             VARCHAR(500),
	GatherStartUserID       VARCHAR(100),
	GatherStartUserName     VARCHAR(200),
	GatherEndUserID         VARCHAR(100),
	GatherEndUserName       VARCHAR(200),
	GatherTitle             VARCHAR(500),
	GatherDesc              VARCHAR(4000),
	AllProcessor            VARCHAR(4000),
	AllProcessorName        VARCHAR(4000),
	CurrentGatherProcessors VARCHAR(4000),
	GatherStartTime         VARCHAR(30),
	GatherEndTime           VARCHAR(30)
);

CREATE TABLE wf_gather_action_record (
	ActionID                VARCHAR(100) NOT NULL,
	InstanceID              VARCHAR(100),
	MainInstanceID          VARCHAR(100),
	MainNodeID              VARCHAR(100),
	MainNodeName            VARCHAR(200),
	TransActor              VARCHAR(100),
	TransActorName          VARCHAR(200),
	ActTime                 VARCHAR(30),
	ActionName              VARCHAR(1000),
	Suggest                 VARCHAR(4000),
	memo                    VARCHAR(4000),
	NextActorID             VARCHAR(4000)
);

CREATE TABLE wf_gather_action_recordEND (
	ActionID                VARCHAR(100) NOT NULL,
	InstanceID              VARCHAR(100),
	MainInstanceID          VARCHAR(100),
	MainNodeID              VARCHAR(100),
	MainNodeName            VARCHAR(200),
	TransActor              VARCHAR(100),
	TransActorName          VARCHAR(200),
	ActTime                 VARCHAR(30),
	ActionName              VARCHAR(1000),
	Suggest                 VARCHAR(4000),
	memo                    VARCHAR(4000),
	NextActorID             VARCHAR(4000)
);

-- ===================================================================== work list
-- One row per active node of a running instance: the instance's whole property joined with its
-- node property rows. The list readers filter it on WFStatus, bDraft, IsProcessed, NodeStatus and
-- the ";" separated user columns (CurrentNodeUser(s) for to-do, AllProcessor for done, author for
-- started, AnnounceUser, WFReaders/AllReadersList for readable).
CREATE VIEW wf_worklist AS
SELECT
	a.InstanceID, a.bizseqno, a.custID, a.custName, a.IsWFSet, a.clientsign, a.WFStatus,
	a.BXStatus, a.WFID, a.WFName, a.WFSign, a.WFJobName, a.WFStartTime, a.WFPlanEndTime,
	a.WFAppName, a.WFAppID, a.WFMainFormID, a.WFAdmin, a.WFReaders, a.WFAgent, a.WFChange,
	a.WFAgain, a.WFRecall, a.WFReturnBack, a.WFHangup, a.WFWake, a.WFJump, a.WFUrge, a.bDraft,
	a.author, a.SPStatus, a.AppSign, a.FlowTrace, a.orgid, a.depid, a.formdata, a.exv10,
	a.exv19, a.exv32, a.exv50, a.exv100, a.sysid, a.wfUrl,
	b.PreNodeID, b.PreNodeName, b.NodeID, b.NodeName, b.NodeSign, b.NodeNumber, b.NodeStatus,
	b.NodeStartTime, b.NodeAcceptTime, b.NodePlanEndTime, b.NodeActionList, b.NodeRequest,
	b.NodeUserModifyType, b.NodeTransactType, b.NodeRecallSet, b.NodeChangeSet,
	b.NodeReturnBackSet, b.NodeUrgeSet, b.NodeAnnounceSet, b.NodeUseSubWF, b.WFNodeFormID,
	b.WFNodeFormFlow, b.CurrentNodeUsers, b.CurrentNodeUser, b.CurrentNodeProcessors,
	b.originalusers, b.PreProcessorList, b.AllProcessor, b.AllReadersList, b.AnnounceUser,
	b.IsLastUser, b.IsProcessed, b.IsNextNodeModi, b.NextNodeID, b.NextNodeName, b.NextNodeUser,
	b.EntrustModel, b.BXFlow, b.BXBrotherStatus, b.nodeorgid, b.errtxt, b.nodeUrl
FROM wf_instance_whole_property a, wf_instance_node_property b
WHERE a.InstanceID = b.InstanceID;

-- ===================================================================== large objects
CREATE TABLE wf_clob (
	pkey                    VARCHAR(100) NOT NULL,
	content                 CLOB,
	PRIMARY KEY (pkey)
);

CREATE TABLE wf_blob (
	pkey                    VARCHAR(100) NOT NULL,
	content                 BLOB,
	PRIMARY KEY (pkey)
);

-- ===================================================================== definitions (Studio)
-- WFID is a number: new flows take max(wfid)+1. State: E edited, S submitted, R released
-- (published), O old version.
CREATE TABLE wf_studio (
	WFID                    INTEGER NOT NULL,
	WFName                  VARCHAR(200),
	WFSign                  VARCHAR(100),
	WFSort                  VARCHAR(100),
	WFFolder                VARCHAR(100),
	WFVer                   VARCHAR(20),
	State                   VARCHAR(10),
	author                  VARCHAR(100),
	depid                   VARCHAR(100),
	orgid                   VARCHAR(100),
	sysid                   VARCHAR(100),
	PRIMARY KEY (WFID)
);

CREATE TABLE wf_studio_folder (
	folderID                VARCHAR(100) NOT NULL,
	folderName              VARCHAR(200),
	author                  VARCHAR(100),
	orgid                   VARCHAR(100),
	sysid                   VARCHAR(100)
);

-- ===================================================================== extensions
-- workflow variables, global and per organisation
CREATE TABLE wf_var (
	varid                   VARCHAR(100) NOT NULL,
	varname                 VARCHAR(200),
	vardesc                 VARCHAR(1000),
	varvalue                VARCHAR(4000),
	sysid                   VARCHAR(100)
);

CREATE TABLE wf_orgvar (
	orgid                   VARCHAR(100) NOT NULL,
	orgname                 VARCHAR(200),
	varid                   VARCHAR(100) NOT NULL,
	varname                 VARCHAR(200),
	varvalue                VARCHAR(4000),
	sysid                   VARCHAR(100)
);

-- which flow (by sign) an organisation uses for an application
CREATE TABLE wf_orgwflink (
	orgid                   VARCHAR(100) NOT NULL,
	orgname                 VARCHAR(200),
	appid                   VARCHAR(100) NOT NULL,
	appname                 VARCHAR(200),
	subtype1                VARCHAR(10),
	subtype2                VARCHAR(19),
	subtype3                VARCHAR(32),
	wfsign                  VARCHAR(100),
	wfname                  VARCHAR(200)
);

-- task pools; each pool's tasks live in a table named after its tpid
CREATE TABLE wf_taskpool (
	tpid                    VARCHAR(32) NOT NULL,
	tpname                  VARCHAR(200),
	tpdepth                 VARCHAR(10),
	tppolicy                VARCHAR(200),
	tptimelimit             VARCHAR(50),
	tpoverduetreat          VARCHAR(10),
	tpdsc                   VARCHAR(1000),
	sysid                   VARCHAR(100),
	PRIMARY KEY (tpid)
);

CREATE TABLE wf_taskpool_user (
	tpid                    VARCHAR(32) NOT NULL,
	userid                  VARCHAR(100) NOT NULL
);

-- delegation: Vicar handles UserID's work between BeginTime and EndTime; VicariousType 0 for all
-- applications, 1 for AppID only; OnOff 0 means active
CREATE TABLE wf_HumanStates (
	pkey                    VARCHAR(100) NOT NULL,
	UserID                  VARCHAR(100),
	UserName                VARCHAR(200),
	Vicar                   VARCHAR(100),
	VicarName               VARCHAR(200),
	VicariousType           VARCHAR(10),
	OnOff                   VARCHAR(10),
	AppID                   VARCHAR(100),
	AppName                 VARCHAR(200),
	BeginTime               VARCHAR(30),
	EndTime                 VARCHAR(30),
	orgid                   VARCHAR(100),
	PRIMARY KEY (pkey)
);

-- client systems allowed to call the engine
CREATE TABLE wf_client (
	pkey                    VARCHAR(100) NOT NULL,
	clientSign              VARCHAR(100),
	clientName              VARCHAR(200),
	ip                      VARCHAR(100),
	invokeType              VARCHAR(10),
	type                    VARCHAR(10),
	status                  VARCHAR(10),
	remark                  VARCHAR(1000),
	PRIMARY KEY (pkey)
);

-- working-day calendar, one row per day; WorkDayFlg Y working day, N free day
CREATE TABLE wf_freedate (
	WorkDayFlg              VARCHAR(1),
	preWorkDate             VARCHAR(8),
	curDate                 VARCHAR(8) NOT NULL,
	nextWorkDate            VARCHAR(8)
);

-- business data of the demo application (form echaindefault)
CREATE TABLE wf_demo (
	InstanceID              VARCHAR(100) NOT NULL,
	title                   VARCHAR(200),
	content                 VARCHAR(4000)
);

-- ===================================================================== organisation
-- read by com.obmerex.echain.workflow.definition.Organise (orgclass)
-- the root organisation has no suporgid
CREATE TABLE org_org (
	orgid                   VARCHAR(32) NOT NULL,
	orgcode                 VARCHAR(32),
	orgname                 VARCHAR(200) NOT NULL,
	suporgid                VARCHAR(32),
	orglevel                INTEGER,
	orgstatus               INTEGER,
	PRIMARY KEY (orgid)
);

-- a top department of an organisation has no supdepid
CREATE TABLE org_dep (
	orgid                   VARCHAR(32) NOT NULL,
	depid                   VARCHAR(32) NOT NULL,
	depname                 VARCHAR(200) NOT NULL,
	supdepid                VARCHAR(32),
	deplevel                INTEGER,
	depstatus               INTEGER,
	PRIMARY KEY (orgid, depid)
);

-- a user with no depid belongs to the organisation directly; userstatus 1 active, 0 disabled
CREATE TABLE org_user (
	userid                  VARCHAR(32) NOT NULL,
	username                VARCHAR(100) NOT NULL,
	password                VARCHAR(100),
	orgid                   VARCHAR(32) NOT NULL,
	depid                   VARCHAR(32),
	email                   VARCHAR(200),
	mobile                  VARCHAR(50),
	userstatus              INTEGER,
	PRIMARY KEY (userid)
);

-- roles of an organisation, optionally of one department; a first-level role has no suproleid
CREATE TABLE org_role (
	orgid                   VARCHAR(32) NOT NULL,
	roleid                  VARCHAR(32) NOT NULL,
	rolename                VARCHAR(100) NOT NULL,
	suproleid               VARCHAR(32),
	depid                   VARCHAR(32),
	PRIMARY KEY (orgid, roleid)
);

CREATE TABLE org_user_role (
	orgid                   VARCHAR(32) NOT NULL,
	roleid                  VARCHAR(32) NOT NULL,
	userid                  VARCHAR(32) NOT NULL,
	PRIMARY KEY (orgid, roleid, userid)
);

CREATE TABLE org_group (
	orgid                   VARCHAR(32) NOT NULL,
	groupid                 VARCHAR(32) NOT NULL,
	groupname               VARCHAR(100) NOT NULL,
	supgroupid              VARCHAR(32),
	depid                   VARCHAR(32),
	PRIMARY KEY (orgid, groupid)
);

CREATE TABLE org_user_group (
	orgid                   VARCHAR(32) NOT NULL,
	groupid                 VARCHAR(32) NOT NULL,
	userid                  VARCHAR(32) NOT NULL,
	PRIMARY KEY (orgid, groupid, userid)
);

-- leaders of an organisation (no depid) or of a department; leadertype 1 leader (in charge),
-- 2 director (supervising)
CREATE TABLE org_leader (
	orgid                   VARCHAR(32) NOT NULL,
	depid                   VARCHAR(32),
	userid                  VARCHAR(32) NOT NULL,
	leadertype              VARCHAR(1) NOT NULL
);

-- ===================================================================== data: organisation
INSERT INTO org_org (orgid, orgcode, orgname, suporgid, orglevel, orgstatus) VALUES ('1000', 'HQ', '示例公司', NULL, 0, 1);

INSERT INTO org_dep (orgid, depid, depname, supdepid, deplevel, depstatus) VALUES ('1000', 'D01', '销售部', NULL, 1, 1);
INSERT INTO org_dep (orgid, depid, depname, supdepid, deplevel, depstatus) VALUES ('1000', 'D02', '财务部', NULL, 1, 1);

INSERT INTO org_user (userid, username, password, orgid, depid, email, mobile, userstatus) VALUES ('admin', '管理员', 'admin', '1000', NULL, 'admin@localhost', NULL, 1);
INSERT INTO org_user (userid, username, password, orgid, depid, email, mobile, userstatus) VALUES ('boss', '王总', '1', '1000', NULL, 'boss@localhost', NULL, 1);
INSERT INTO org_user (userid, username, password, orgid, depid, email, mobile, userstatus) VALUES ('zhangsan', '张三', '1', '1000', 'D01', 'zhangsan@localhost', '13800000001', 1);
INSERT INTO org_user (userid, username, password, orgid, depid, email, mobile, userstatus) VALUES ('lisi', '李四', '1', '1000', 'D01', 'lisi@localhost', '13800000002', 1);
INSERT INTO org_user (userid, username, password, orgid, depid, email, mobile, userstatus) VALUES ('wangwu', '王五', '1', '1000', 'D02', 'wangwu@localhost', '13800000003', 1);
INSERT INTO org_user (userid, username, password, orgid, depid, email, mobile, userstatus) VALUES ('zhaoliu', '赵六', '1', '1000', 'D02', 'zhaoliu@localhost', '13800000004', 1);

INSERT INTO org_role (orgid, roleid, rolename, suproleid, depid) VALUES ('1000', 'R01', '员工', NULL, NULL);
INSERT INTO org_role (orgid, roleid, rolename, suproleid, depid) VALUES ('1000', 'R02', '部门经理', NULL, NULL);
INSERT INTO org_role (orgid, roleid, rolename, suproleid, depid) VALUES ('1000', 'R03', '财务审核', 'R02', 'D02');
INSERT INTO org_role (orgid, roleid, rolename, suproleid, depid) VALUES ('1000', 'R04', '流程管理员', NULL, NULL);

INSERT INTO org_user_role (orgid, roleid, userid) VALUES ('1000', 'R01', 'zhangsan');
INSERT INTO org_user_role (orgid, roleid, userid) VALUES ('1000', 'R01', 'wangwu');
INSERT INTO org_user_role (orgid, roleid, userid) VALUES ('1000', 'R02', 'lisi');
INSERT INTO org_user_role (orgid, roleid, userid) VALUES ('1000', 'R02', 'zhaoliu');
INSERT INTO org_user_role (orgid, roleid, userid) VALUES ('1000', 'R03', 'wangwu');
INSERT INTO org_user_role (orgid, roleid, userid) VALUES ('1000', 'R03', 'zhaoliu');
INSERT INTO org_user_role (orgid, roleid, userid) VALUES ('1000', 'R04', 'admin');

INSERT INTO org_group (orgid, groupid, groupname, supgroupid, depid) VALUES ('1000', 'G01', '审批小组', NULL, NULL);
INSERT INTO org_user_group (orgid, groupid, userid) VALUES ('1000', 'G01', 'lisi');
INSERT INTO org_user_group (orgid, groupid, userid) VALUES ('1000', 'G01', 'zhaoliu');
INSERT INTO org_user_group (orgid, groupid, userid) VALUES ('1000', 'G01', 'boss');

INSERT INTO org_leader (orgid, depid, userid, leadertype) VALUES ('1000', NULL, 'boss', '1');
INSERT INTO org_leader (orgid, depid, userid, leadertype) VALUES ('1000', 'D01', 'lisi', '1');
INSERT INTO org_leader (orgid, depid, userid, leadertype) VALUES ('1000', 'D02', 'zhaoliu', '1');
INSERT INTO org_leader (orgid, depid, userid, leadertype) VALUES ('1000', 'D02', 'boss', '2');

-- ===================================================================== data: example flow
-- published as processes/issue/1.xml under the studio folder (echainstudiopath)
INSERT INTO wf_studio (WFID, WFName, WFSign, WFSort, WFFolder, WFVer, State, author, depid, orgid, sysid) VALUES (1, '请假审批', 'leave', NULL, 'default', 'V0001', 'R', 'admin', NULL, '1000', 'echain');
