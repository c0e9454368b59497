-- Tables of the ODF datastore, named as DatastoreDatabaseType names them under the default
-- use-case settings (code "usecase-code", version 1). Run by H2 on connect (INIT=RUNSCRIPT).
CREATE TABLE IF NOT EXISTS ds_uc_usecase_code_config_v1 (
    uuid VARCHAR(48) PRIMARY KEY,
    variation_id BIGINT,
    name VARCHAR(255),
    "value" VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS ds_uc_usecase_code_transaction_v1 (
    uuid VARCHAR(48) PRIMARY KEY,
    variation_id BIGINT,
    parent_uuid VARCHAR(48),
    start_time TIMESTAMP,
    end_time TIMESTAMP,
    status VARCHAR(255),
    error_status VARCHAR(255),
    start_bp_uuid VARCHAR(48),
    is_stp INTEGER,
    split_status VARCHAR(255),
    skip_until VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS ds_uc_usecase_code_join_entity_v1 (
    uuid VARCHAR(48) PRIMARY KEY,
    "key" VARCHAR(255) NOT NULL,
    entity_uuid VARCHAR(48) NOT NULL,
    parent_transaction VARCHAR(48)
);

CREATE TABLE IF NOT EXISTS ds_uc_usecase_code_transaction_stage_v1 (
    uuid VARCHAR(48) PRIMARY KEY,
    name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS ds_uc_usecase_code_transaction_stage_log_v1 (
    uuid VARCHAR(48) PRIMARY KEY,
    transaction_uuid VARCHAR(48),
    stage_id VARCHAR(48),
    bp_uuid VARCHAR(48),
    timestamp VARCHAR(64),
    type VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS ds_uc_usecase_code_monitor_v1 (
    uuid VARCHAR(48) PRIMARY KEY,
    variation_id BIGINT,
    monitor_id VARCHAR(255) NOT NULL,
    creation_time VARCHAR(64),
    last_polling_time VARCHAR(64),
    completed_loops INTEGER,
    stopped BIT
);

CREATE TABLE IF NOT EXISTS ds_uc_usecase_code_monitor_configuration_v1 (
    uuid VARCHAR(48) PRIMARY KEY,
    variation_id BIGINT,
    monitor_class VARCHAR(255) NOT NULL,
    polling_interval VARCHAR(64),
    sleep_time VARCHAR(64),
    max_loops INTEGER,
    max_running_time VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS ds_uc_usecase_code_ocr_cache_v1 (
    cache_key VARCHAR(255) PRIMARY KEY,
    document_xml_link VARCHAR(2048),
    pages INTEGER,
    meta_info_pages VARCHAR(2048),
    meta_info_xml_url VARCHAR(2048),
    creation_time VARCHAR(64)
);
